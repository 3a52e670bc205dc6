/*
 * The tree root for assets of one model. With no starting asset it lists the model's root assets;
 * with one it lists the members of that collection. Loading follows the same path as the
 * collections root: `contents` calls `resolve`, which runs `asset.query` with the arguments from
 * `resolveServiceArgs`. `instantiate` builds a `NamedAssetRef` per result, and each is wrapped in
 * a `CollectionTreeNode` that carries the filter. The contains hooks and the event handling are
 * empty.
 */
package arc.mf.model.asset.collection.tree;

import arc.gui.gwt.widget.BaseWidget;
import arc.gui.image.Image;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.client.util.Fuzzy;
import arc.mf.client.util.StringUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.event.Filter;
import arc.mf.event.SystemEvent;
import arc.mf.model.asset.NamedAssetRef;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.asset.model.AssetModelEntityRef;
import arc.mf.model.asset.model.AssetModelRef;
import arc.mf.object.CollectionResolveHandler;
import arc.mf.object.OrderedSetRef;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;
import arc.mf.object.tree.RemoteNode;
import arc.mf.object.tree.TreeNodeAddHandler;
import arc.mf.object.tree.TreeNodeContentsHandler;
import arc.mf.object.tree.TreeNodeDescriptionHandler;
import arc.mf.object.tree.TreeNodeRemoveHandler;

import java.util.ArrayList;
import java.util.List;

public class AssetModelTreeRootNode extends OrderedSetRef<NamedAssetRef> implements Container, RemoteNode {
    public static final String TYPE = "asset";

    private AssetModelRef _model;
    private NamedAssetRef _asset;
    private AssetQueryFilter _af;

    public AssetModelTreeRootNode(AssetModelRef model, NamedAssetRef asset, AssetQueryFilter af) {
        _model = model;
        _asset = asset;
        _af = af;
    }

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public Image icon() {
        return null;
    }

    @Override
    public String name() {
        // The asset's name is preferred; the model name is used only at the model level.
        if (_asset != null) {
            return _asset.name();
        }
        return _model.name();
    }

    @Override
    public String path() {
        // At the model level there is no path; otherwise the path is the asset id as text.
        if (_asset == null) {
            return null;
        }
        return _asset.idToString();
    }

    @Override
    public void description(TreeNodeDescriptionHandler dh) {
    }

    @Override
    public List<BaseWidget> adornments() {
        return null;
    }

    @Override
    public Object object() {
        // Null at the model level; otherwise the starting asset.
        return _asset;
    }

    @Override
    public boolean readOnly() {
        // Always false, whatever the tree's setting. `contents` passes this false to every child
        // it creates.
        return false;
    }

    @Override
    public Object subscribe(DynamicBoolean descend, NodeListener l) {
    	return null;
    }

    @Override
    public void unsubscribe(Object key) {
    }

    @Override
    public void discard() {
    }

    @Override
    public Filter systemEventFilter(DynamicBoolean descend) {
        return null;
    }

    @Override
    public void process(SystemEvent se, NodeListener nl) {
    }

    @Override
    public boolean sorted() {
        return true;
    }

    @Override
    public Image openIcon() {
        return null;
    }

    @Override
    public Fuzzy hasChildren() {
        return Fuzzy.MAYBE;
    }

    @Override
    public void contents(final long start, final long end, final TreeNodeContentsHandler ch) {
        reset();
        resolve(start, end, new CollectionResolveHandler<NamedAssetRef>() {
            @Override
            public void resolved(List<NamedAssetRef> nss) {
                if (nss == null) {
                    ch.loaded(start, end, 0L, null);
                    return;
                }
                // The total is the size of the resolved list. When the requested window is
                // smaller, only the slice from start to min(end, size) is wrapped.
                long total = nss.size();
                if (start > 0 || end < nss.size()) {
                    nss = nss.subList((int) start, (int) Math.min(end, nss.size()));
                }
                List<Node> tns = new ArrayList<Node>(nss.size());
                for (NamedAssetRef n : nss) {
                    tns.add(new CollectionTreeNode(n, readOnly(), _af));
                }
                ch.loaded(start, end, total, tns);
            }
        });
    }

    @Override
    public void add(Node n, TreeNodeAddHandler ah) {
    }

    @Override
    public void remove(Node n, TreeNodeRemoveHandler rh) {
    }

    @Override
    protected String containsServiceName() {
        return null;
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w, long start, int size, boolean count) {
        String where;
        // Quotes in the model name are escaped so they cannot close the literal. The query selects
        // root assets of that model.
        if (_asset == null) {
            where = "model='" + StringUtil.escapeSingleQuotes(_model.name()) + "' and asset is model root";
        } else {
            where = "asset in collection " + _asset.id();
        }
        if (_af != null) {
            String fq = _af.where();
            if (fq != null) {
                where = "(" + where + ") is or contains or contained by at any depth (" + fq + ")";
            }
        }
        w.add("where", where);
        w.add("action", "get-value");
        w.add("xpath", new String[]{"ename", "name"}, "name");
        w.add("xpath", new String[]{"ename", "model"}, "model");
        w.add("xpath", new String[]{"ename", "collection"}, "@collection");
        // The service index is 1-based, so start 0 becomes idx 1.
        w.add("idx", start + 1);
        w.add("size", size);
        w.add("count", count);
    }

    @Override
    protected String resolveServiceName() {
        return "asset.query";
    }

    @Override
    protected String referentTypeName() {
        return "Asset";
    }

    @Override
    protected String[] objectElementNames() {
        // A new array is created on each call.
        return new String[]{"asset"};
    }

    @Override
    protected void containsServiceArgs(XmlStringWriter w, NamedAssetRef entry) {
    }

    @Override
    protected boolean contains(XmlElement xe, NamedAssetRef entry) throws Throwable {
        return false;
    }

    @Override
    protected NamedAssetRef instantiate(XmlElement xe) throws Throwable {
        long aid = xe.longValue("@id");
        String name = xe.value("name");
        String model = xe.value("model");
        boolean isColl = xe.booleanValue("collection");
        // When the model element is missing, the reference is built with a null model.
        NamedAssetRef ar = new NamedAssetRef(aid, name, model == null ? null : new AssetModelEntityRef(model));
        ar.setIsCollection(isColl);
        return ar;
    }

	@Override
	public boolean membersAreNodes() {
		return true;
	}

}
