/*
 * Abstract location of an annotation, comparable so that annotated locations can be ordered;
 * TIME_RANGE, with server name "time-range", is its only kind. The static create matches the
 * element's "type" attribute against serverValue ignoring case and builds the location through
 * Type.create. A missing attribute is treated as a time range, and an unknown name returns null.
 */
package arc.mf.model.asset.annotation;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;

public abstract class Location implements Comparable<Location> {

	public static enum Type {
		TIME_RANGE;

		public String serverValue() {
			switch(this) {
			case TIME_RANGE:
				return "time-range";
			}
			return null;
		}

		public Location create(XmlElement le) throws Throwable {
			switch(this) {
			case TIME_RANGE:
				return new TimeRange(le);
			}
			return null;	
		}
	}

	private Type _type;

	protected Location(Type type) {
		_type = type;
	}

	public Type type() {
		return _type;
	}

	public static Location create(XmlElement le) throws Throwable {
		String ts = le.value("@type");
		Type type = null;
		if(ts != null) {
			for(Type candidate : Type.values()) {
				if(candidate.serverValue().equalsIgnoreCase(ts)) {
					type = candidate;
					break;
				}
			}
		} else {
			// With no type attribute the element is read as a time range.
			type = Type.TIME_RANGE;
		}
		if(type == null) {
			return null;
		}
		return type.create(le);
	}

	public abstract void save(XmlWriter w);
}
