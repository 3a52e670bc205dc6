/*
 * Supplies a namespace tree whose root node is built anew from NamespaceRef.ROOT on each root()
 * call. It has no icon and releases nothing on discard, and its only state is a read-only flag set
 * by callers.
 */
package arc.mf.model.asset.namespace;

import arc.gui.image.Image;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.Tree;

/**
 * The tree of asset namespaces, from the root "/".
 */
public class NamespaceTree implements Tree {

    private boolean _readOnly;

    public NamespaceTree() {
        _readOnly = false;
    }

    @Override
    public void discard() {
    }

    @Override
    public Image icon() {
        return null;
    }

    @Override
    public Container root() {
        return new NamespaceTreeNode(NamespaceRef.ROOT);
    }

    @Override
    public boolean readOnly() {
        return _readOnly;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

}
