package arc.mf.model.asset.annotation;

import arc.mf.client.util.ListUtil;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;

import java.util.List;

/**
 * Sorted by location, but equality compares only the annotation id, so two entries can compare as
 * 0 without being equal.
 */
public class AnnotatedLocation implements Comparable<AnnotatedLocation> {

	private int _aid;
	private Location _location;
	private List<Annotation> _annotations;

	/**
	 * This constructor restores an annotation together with its location.
	 * @param ae
	 * @throws Throwable
	 */
	public AnnotatedLocation(XmlElement ae) throws Throwable {

		_location = LocationTypeRegistry.create(ae.element("location"));
		// This must be set before the entries are transformed below, because each entry is created
		// with this id.
		_aid = ae.intValue("@id");
		_annotations = ae.elements("entry", new Transformer<XmlElement, Annotation>() {

			protected Annotation doTransform(XmlElement ee) throws Throwable {	
				return AnnotationTypeRegistry.create(_aid, ee);
			}
		});		
	}

	/**
	 * This constructor creates a location together with a single annotation
     * in order to submit to the server.
	 * @param location
	 * @param annotation
	 */
	public AnnotatedLocation(Location location, Annotation annotation) {

		this(location, ListUtil.list(new Annotation[]{annotation}));
	}

	/**
	 * This constructor creates a location together with an annotation that
	 * contains multiple entry items, for instance, a keyword and a comment.
	 * @param location
	 * @param annotations
	 */
    public AnnotatedLocation(Location location, List<Annotation> annotations) {
    	// The annotation id stays 0 until setAnnotationId is called.
    	_location = location;
    	_annotations = annotations;
	}

    public void setAnnotationId(int id) {
    	_aid = id;
    }

    public boolean equals(Object o) {
    	if(o instanceof AnnotatedLocation) {
    		return _aid == ((AnnotatedLocation)o)._aid;
    	}
    	return false;
    }

	public Location location() {
		return _location;
	}

	public List<Annotation> annotations() {
		return _annotations;
	}

	/**
	 * Writes the location and then only the last annotation. An empty list throws AssertionError.
	 */
	public void save(XmlWriter w) {

		w.push("location", new String[]{"type", _location.type().serverValue()});
		_location.save(w);
		w.pop();

		// add only the last annotation
		if(_annotations.size() == 0) {
			throw new AssertionError("Not annotation!");
		}
		Annotation last = _annotations.get(_annotations.size()-1);
		last.save(w);
	}

	public int compareTo(AnnotatedLocation other) {
		return location().compareTo(other.location());
	}
}
