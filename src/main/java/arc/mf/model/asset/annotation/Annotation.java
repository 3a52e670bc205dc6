/*
 * Base type for annotation entries that are either restored from server XML or built locally and
 * then written back. Restoring goes through the static create, which picks a subclass from the
 * entry's "type" attribute via Type.typeFor, or through Type.create when the type is already
 * known. Locally built entries use the protected constructor and leave the ids, times and author
 * unset. save writes the type, then the colour, then the subclass fields through doSave, and add
 * wraps an AnnotatedLocation with the asset id and sends it to the content annotation add service.
 */
package arc.mf.model.asset.annotation;

import arc.gui.gwt.colour.Colour;
import arc.gui.gwt.colour.RGB;
import arc.gui.gwt.colour.RGBA;
import arc.mf.client.future.Future;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.authentication.UserRef;

import java.util.Date;

public abstract class Annotation {

	public static enum Type {
		COMMENT,
		REQUEST_FOR_CHANGE,
		KEYWORD,
		META;

		/**
		 * For META this reads the entry's meta element, as the static create below does.
		 */
		public Annotation create(int aid, XmlElement ae) throws Throwable {
			switch(this) {
			case COMMENT:
				return new Comment(aid, ae);
			case KEYWORD:
				return new Keyword(aid, ae);
			case REQUEST_FOR_CHANGE:
				return new RequestForChange(aid, ae);
			case META:
				return new AnnotationMeta(aid, ae, true);
			}
			return null;
		}

		/**
		 * Maps server names ignoring case, for example "rfc" to REQUEST_FOR_CHANGE. An unknown
		 * or null name returns null.
		 */
		public static Type typeFor(String type) {
			if(type == null) {
				return null;
			} else if(type.equalsIgnoreCase("comment")) {
				return COMMENT;
			} else if(type.equalsIgnoreCase("keyword")) {
				return KEYWORD;
			} else if(type.equalsIgnoreCase("rfc")) {
				return REQUEST_FOR_CHANGE;
			} else if(type.equalsIgnoreCase("meta")) {
				return META;
			}
			return null;
		}

		/**
		 * Inverse of typeFor: each constant's string maps back to that constant.
		 */
		public String serverValue() {
			switch(this) {
			case COMMENT:
				return "comment";
			case KEYWORD:
				return "keyword";
			case REQUEST_FOR_CHANGE:
				return "rfc";
			case META:
				return "meta";
			}
			return null;
		}
	}

	public static final Colour DEFAULT_COLOUR = RGB.PURPLE;

	private Type _type;
	private int _aid;
	/**
	 * The entry id and server time stay 0, and the creation time and author stay null, for
	 * annotations built locally.
	 */
	private int _eid;
	private long _stime;
	private Date _ctime;
	private UserRef _author;
	private Colour _colour;

	/**
	 * Restores the entry id, server time, creation time, author and colour from the entry element;
	 * a null element restores nothing.
	 */
	public Annotation(Type type, int aid, XmlElement ae) throws Throwable {

		_type = type;
		_aid = aid;
		if(ae == null) {
			return;
		}
		_eid = ae.intValue("@id");
		_stime = ae.longValue("@stime");
		_ctime = ae.dateValue("ctime");
		_author = UserRef.create(ae.element("author"));
		_colour = RGBA.restore("colour", ae);
	}

	protected Annotation(Type type) {
		_type = type;
	}

	public Type type() {
		return _type;
	}

	public int annotationId() {
		return _aid;
	}

	public int entryId() {
		return _eid;
	}

	public long serverTime() {
		return _stime;
	}

	public Date createTime() {
		return _ctime;
	}

	public UserRef author() {
		return _author;
	}

	public Colour colour() {
		return _colour;
	}

	public void setColour(Colour colour) {
		_colour = colour;
	}

	/**
	 * An unknown or missing type returns null rather than throwing, so callers must check the
	 * result. Unlike AnnotationTypeRegistry.create, this also handles "meta".
	 */
	public static Annotation create(int aid, XmlElement ae) throws Throwable {
		String ts = ae.value("@type");
		Type type = Type.typeFor(ts);
		if(type == null) {
			return null;
		}
		switch(type) {
		case COMMENT:
			return new Comment(aid, ae);
		case KEYWORD:
			return new Keyword(aid, ae);
		case REQUEST_FOR_CHANGE:
			return new RequestForChange(aid, ae);
		case META:
			return new AnnotationMeta(aid, ae, true);
		}
		return null;
	}

	/**
	 * The document holds the asset id, then the location and only the last annotation in the list,
	 * as AnnotatedLocation.save writes them; the future from the service call is returned.
	 */
	public static Future<Void> add(AssetRef asset, AnnotatedLocation annotated) throws Throwable {
		XmlStringWriter w = new XmlStringWriter();
		w.add("id", asset.id());
		annotated.save(w);
		return AssetServices.ASSET_CONTENT_ANNOTATION_ADD.call(w.document());
	}

	public abstract String summary();

	/**
	 * The order shapes the written document: type element, then colour, then subclass fields.
	 * Subclasses change the first step by overriding saveType, as Keyword does.
	 */
	public void save(XmlWriter w) {
		saveType(w);
		RGBA.save("colour", _colour, w);
		doSave(w);
	}

	protected void saveType(XmlWriter w) {
		// No type element is written when the type is null.
		if(_type != null) {
			w.add("type", _type.serverValue());	
		}
	}

	protected abstract void doSave(XmlWriter w);

	public abstract boolean containsText(String text);
}
