/*
 * Keeps a static map from an entry's "type" attribute value to a factory, and create uses it to
 * build the matching Annotation subclass. The built-in factories for "comment", "rfc" and
 * "keyword" are registered lazily on the first create, and further types can be added with add.
 * Lookup is case-sensitive and no "meta" factory is registered, so such entries give null here.
 */
package arc.mf.model.asset.annotation;

import arc.mf.client.xml.XmlElement;

import java.util.HashMap;
import java.util.Map;

public class AnnotationTypeRegistry {

	private static Map<String, AnnotationTypeFactory> _fs = new HashMap<String, AnnotationTypeFactory>();
	private static boolean _init = false;

	private static void initialize() {
		if(_init) {
			return;
		}
		// The flag is set before registering, so every later call returns at once.
		_init = true;

		add("comment", new AnnotationTypeFactory() {
			
			public Annotation create(int aid, XmlElement ae) throws Throwable {
				return new Comment(aid, ae);
			}
		});

		add("rfc", new AnnotationTypeFactory() {
			
			public Annotation create(int aid, XmlElement ae) throws Throwable {
				return new RequestForChange(aid, ae);
			}
		});

		add("keyword", new AnnotationTypeFactory() {
			
			public Annotation create(int aid, XmlElement ae) throws Throwable {
				return new Keyword(aid, ae);
			}
		});
	}

	/**
	 * A name registered twice throws AssertionError instead of being replaced. Adding "comment",
	 * "rfc" or "keyword" before the first create makes that create throw, because initialize then
	 * registers a duplicate.
	 */
	public static void add(String type, AnnotationTypeFactory factory) {
		
		if(_fs.containsKey(type)) {
			throw new AssertionError("Annotation registry (type) '" + type + "' has already been declared");
		}
		_fs.put(type, factory);
	}

	public static Annotation create(int aid, XmlElement ae) throws Throwable {
		initialize();
		String ts = ae.value("@type");
		// A missing or unregistered type gives no factory and a null result.
		AnnotationTypeFactory factory = _fs.get(ts);
		if(factory == null) {
			return null;
		}
		return factory.create(aid, ae);
	}
}
