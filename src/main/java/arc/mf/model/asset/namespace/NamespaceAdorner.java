/*
 * Declares a single callback that is given a namespace tree node to adorn.
 */
package arc.mf.model.asset.namespace;

public interface NamespaceAdorner {

    void adorn(NamespaceTreeNode node);

}
