package arc.mf.model.asset.annotation;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;

public class AnnotationMeta extends Annotation {

	private XmlElement _me;

	public AnnotationMeta(int aid, XmlElement me) throws Throwable {
		this(aid, me, false);
	}

	/**
	 * Only when annotation is true is the element passed to the superclass and its "meta" child
	 * kept; otherwise the element is the meta itself.
	 */
	protected AnnotationMeta(int aid, XmlElement ae, boolean annotation) throws Throwable {

		super(Type.META, aid, (annotation ? ae : null));

		if(annotation) {
			_me = ae.element("meta");
		} else {
			_me = ae;
		}
	}


	@Override
	protected void doSave(XmlWriter w) {

		// Nothing is written when no meta element was read.
		if(_me != null) {
			w.add("meta", _me);	
		}
	}

	@Override
	public String summary() {
		return null;
	}

	@Override
	public boolean containsText(String text) {
		return false;
	}
}
