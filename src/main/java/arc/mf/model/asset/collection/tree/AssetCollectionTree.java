/*
 * A tree whose root node type depends on the constructor arguments: a model root, a single
 * collection, or the list of all root collections. Each root it builds receives the query filter
 * set through `setAssetFilter`.
 */
package arc.mf.model.asset.collection.tree;

import arc.gui.image.Image;
import arc.mf.model.asset.NamedAssetRef;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.asset.model.AssetModelRef;
import arc.mf.model.asset.namespace.NamespaceAdorner;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.Tree;

public class AssetCollectionTree implements Tree {
    private boolean _readOnly;
    private NamespaceAdorner _adorner;
    private AssetModelRef _mr;
    private NamedAssetRef _root;
    private AssetQueryFilter _af;

    public AssetCollectionTree(AssetModelRef model) {
        this(model, null);
    }

    public AssetCollectionTree(AssetModelRef model, NamedAssetRef root) {
        _mr = model;
        _root = root;
        // New trees start editable.
        _readOnly = false;
    }

    public void setAssetFilter(AssetQueryFilter af) {
        _af = af;
    }

    @Override
    public Image icon() {
        return null;
    }

    /**
     * A new root is built on every call, so later filter or read-only changes affect only roots
     * built afterwards. A model takes precedence: when one is given, the root asset is passed to
     * the model root rather than used on its own. The model root does not receive the read-only
     * flag.
     */
    @Override
    public Container root() {
        if (_mr != null) {
            return new AssetModelTreeRootNode(_mr, _root, _af);
        } else {
            if (_root != null) {
                return new CollectionTreeNode(_root, _readOnly, _af);
            } else {
                return new AssetCollectionsTreeRootNode(_readOnly, _af);
            }
        }
    }

    @Override
    public boolean readOnly() {
        return _readOnly;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

    @Override
    public void discard() {
    }
}
