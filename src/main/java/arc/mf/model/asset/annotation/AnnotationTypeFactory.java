/*
 * Builds an Annotation subclass from an entry element and its annotation id;
 * AnnotationTypeRegistry keys these by type name.
 */
package arc.mf.model.asset.annotation;

import arc.mf.client.xml.XmlElement;

public interface AnnotationTypeFactory {

	public Annotation create(int aid, XmlElement ae) throws Throwable;
}
