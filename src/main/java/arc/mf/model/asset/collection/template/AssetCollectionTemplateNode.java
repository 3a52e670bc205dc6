/*
 * An in-memory tree node for one level of a template layout of a collection's assets. Children are
 * held in a list that only `add` fills, and `contents` hands out a range of that list. Each node
 * keeps one query fragment. `path()` joins the fragments of this node and of its ancestors of the
 * same type into an asset query for the collection. The node never loads anything itself, so it
 * has children only after a builder has called `add` on it.
 */
package arc.mf.model.asset.collection.template;

import arc.gui.gwt.widget.BaseWidget;
import arc.gui.image.Image;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.client.util.Fuzzy;
import arc.mf.client.util.StringUtil;
import arc.mf.model.asset.AssetRef;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;
import arc.mf.object.tree.TreeNodeAddHandler;
import arc.mf.object.tree.TreeNodeContentsHandler;
import arc.mf.object.tree.TreeNodeDescriptionHandler;
import arc.mf.object.tree.TreeNodeRemoveHandler;

import java.util.ArrayList;
import java.util.List;

public class AssetCollectionTemplateNode implements Container {
	 private AssetRef _ar;
	    private String _name;
	    private Node _parent;
	    private List<Node> _nodes;
	    private String _query;
	    /**
	     * Selects how `path()` joins the fragments: as a namespace prefix when false, or as ANDed
	     * conditions inside `function( ... )` when true.
	     */
	    private boolean _hasTemplate;

	    public AssetCollectionTemplateNode(AssetRef asset, String name, Node parent, String query, boolean hasTemplate) {
	        _ar = asset;
	        _name = name;
	        _parent = parent;
	        _query = query;
	        _hasTemplate = hasTemplate;
	    }

	    @Override
	    public String type() {
	        return null;
	    }

	    @Override
	    public Image icon() {
	        return AssetCollectionTemplateRootNode.ICON_CLOSED;
	    }

	    @Override
	    public Image openIcon() {
	        return AssetCollectionTemplateRootNode.ICON_OPEN;
	    }

	    @Override
	    public String name() {
	        return _name;
	    }

	    /**
	     * Recurses to the parent first, so fragments come out root first. Returns null when no
	     * node on the chain has a query. Example: a holder with a null query, its child with "a"
	     * and a grandchild with "b" give ["a", "b"] for the grandchild. The top node with a query
	     * creates a new list, so every call builds its own list.
	     */
	    public List<String> pathComponents() {
	        List<String> components = null;
	        if (_parent != null && (_parent instanceof AssetCollectionTemplateNode)) {
	            AssetCollectionTemplateNode p = (AssetCollectionTemplateNode) _parent;
	            components = p.pathComponents();
	        }
	        if (_query != null) {
	            if (components == null) {
	                components = new ArrayList<String>();
	            }
	            components.add(_query);
	        }
	        return components;
	    }

	    @Override
	    public String path() {
	        List<String> components = pathComponents();
	        // The trailing space lets an "and ..." clause be appended directly.
	        String query = "asset in collection " + _ar.id() + " ";
	        if (components == null) {
	            return query;
	        }
	        if (!_hasTemplate) {
	            // Example: asset 12 with fragments ["a", "b"] gives "asset in collection 12 and
	            // namespace>='/a/b'".
	            query += "and namespace>='/" + StringUtil.join(components.iterator(), "/") + "'";
	        } else {
	            // Example: fragments ["p = 'x'", "q = 'y'"] give "... and function( p = 'x' and q
	            // = 'y' )".
	            query += "and function( " + StringUtil.join(components.iterator(), " and ") + " )";
	        }
	        return query;
	    }

	    @Override
	    public void description(TreeNodeDescriptionHandler dh) {
	        dh.description(path());
	    }

	    @Override
	    public List<BaseWidget> adornments() {
	        return null;
	    }

	    @Override
	    public Object object() {
	    	// A new `LayoutNode` is built on each call, carrying the computed query as its path.
	    	return new LayoutNode(_ar,name(),path());
	    }

	    @Override
	    public boolean readOnly() {
	        return true;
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
	        // After this, `hasChildren` reports NO and `contents` reports an empty load until
	        // `add` is called again.
	        _nodes = null;
	    }

	    @Override
	    public boolean sorted() {
	        return false;
	    }

	    @Override
	    public Fuzzy hasChildren() {
	        // Nothing is loaded lazily, so the answer is always definite and never MAYBE.
	        return _nodes != null && _nodes.size() > 0 ? Fuzzy.YES : Fuzzy.NO;
	    }
	    
	    public List<Node> nodes(){
	        return _nodes;
	    }

	    /**
	     * Counts every descendant: the direct children plus the size of each child that is a
	     * template node. Example: two children, one of which has three children of its own, give
	     * 5.
	     */
	    public long size() {
	        long size = 0;
	        if (hasChildren() == Fuzzy.YES) {
	            size = _nodes.size();
	            for (Node n : _nodes) {
	                if (n instanceof AssetCollectionTemplateNode) {
	                    size += ((AssetCollectionTemplateNode) n).size();
	                }
	            }
	        }
	        return size;
	    }

	    @Override
	    public void contents(long start, long end, TreeNodeContentsHandler ch) {
	        if (_nodes == null) {
	            // Start, end and total are all reported as 0 here, not the requested range.
	            ch.loaded(0, 0, 0, null);
	            return;
	        }
	        List<Node> nodes = null;
	        long total = _nodes.size();
	        // The whole list is returned when the range covers it. Otherwise the end is cut at total,
	        // and the result is a view backed by _nodes.
	        if (start <= 0 && end >= total) {
	            nodes = _nodes;
	        } else {
	            // `start` must not exceed `total`, or `subList` throws.
	            nodes = _nodes.subList((int) start, (int) Math.min(end, total));
	        }
	        if (ch != null) {
	            ch.loaded(start, end, total, nodes);
	        }
	    }

	    @Override
	    public void add(Node n, TreeNodeAddHandler ah) {
	        // The list is created on the first `add`, so a node that never gets a child keeps a
	        // null list.
	        if (_nodes == null) {
	            _nodes = new ArrayList<Node>();
	        }
	        _nodes.add(n);
	        if (ah != null) {
	            ah.added(n);
	        }
	    }

	    @Override
	    public void remove(Node n, TreeNodeRemoveHandler rh) {
	        if (_nodes != null) {
	            // Removing a node that is not present changes nothing, but the handler is still
	            // told it was removed.
	            _nodes.remove(n);
	            if (rh != null) {
	                rh.removed(n);
	            }
	        }
	    }

		@Override
		public boolean membersAreNodes() {
			return false;
		}

}
