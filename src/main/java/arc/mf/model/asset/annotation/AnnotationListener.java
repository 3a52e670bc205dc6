/*
 * Single-method callback that is handed an Annotation through add.
 */
package arc.mf.model.asset.annotation;

public interface AnnotationListener {

	public void add(Annotation a);
}
