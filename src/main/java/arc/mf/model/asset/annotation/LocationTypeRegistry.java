/*
 * Keeps a static map from a location "type" attribute to a factory, with "time-range" registered
 * lazily on the first create. Unlike Location.create, the lookup here is case-sensitive.
 */
package arc.mf.model.asset.annotation;

import arc.mf.client.xml.XmlElement;

import java.util.HashMap;
import java.util.Map;

public class LocationTypeRegistry {

	private static Map<String, LocationTypeFactory> _fs = new HashMap<String, LocationTypeFactory>();
	private static boolean _init = false;

	private static void initialize() {
		if(_init) {
			return;
		}
		_init = true;
		
		add("time-range", new LocationTypeFactory() {
			
			public Location create(XmlElement le) throws Throwable {
				return new TimeRange(le);
			}
		});
	}

	/**
	 * A name registered twice throws AssertionError; adding "time-range" before the first create
	 * makes that create throw.
	 */
	public static void add(String type, LocationTypeFactory factory) {

		if(_fs.containsKey(type)) {
			throw new AssertionError("Location registry (type) '" + type + "' has already been declared");
		}
		_fs.put(type, factory);
	}

	public static Location create(XmlElement le) throws Throwable {
		initialize();
		String ts = le.value("@type");
		if(ts == null) {
			// A location with no type attribute is read as a time range directly, without the map.
			return new TimeRange(le);
		}
		LocationTypeFactory factory = _fs.get(ts);
		if(factory == null) {
			return null;
		}
		return factory.create(le);
	}
}
