/*
 * Wraps one NamespaceRef as a tree container node. Its name, path and description all come from
 * the namespace path. Its children are fetched on demand through NamespaceSetRef and wrapped as
 * further NamespaceTreeNode instances. Because hasChildren is unknown, the tree learns of children
 * only by asking for contents. Adding, removing and subscribing do nothing, and subscribe returns
 * a null key.
 */
package arc.mf.model.asset.namespace;

import arc.gui.gwt.widget.BaseWidget;
import arc.gui.image.Image;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.client.util.Fuzzy;
import arc.mf.object.ObjectResolveHandler;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;
import arc.mf.object.tree.TreeNodeAddHandler;
import arc.mf.object.tree.TreeNodeContentsHandler;
import arc.mf.object.tree.TreeNodeDescriptionHandler;
import arc.mf.object.tree.TreeNodeRemoveHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A namespace in the namespace tree; its children are listed through NamespaceSetRef.
 */
public class NamespaceTreeNode implements Container {

    public static final String TYPE = "asset:namespace";

    private NamespaceRef _ns;

    public NamespaceTreeNode(NamespaceRef ns) {
        _ns = ns;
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
    public Image openIcon() {
        return null;
    }

    /**
     * The last segment of the path; the root shows its path.
     */
    @Override
    public String name() {
        String n = _ns.name();
        return n == null ? _ns.path() : n;
    }

    @Override
    public String path() {
        return _ns.path();
    }

    @Override
    public void description(TreeNodeDescriptionHandler h) {
        h.description(_ns.path());
    }

    @Override
    public List<BaseWidget> adornments() {
        return null;
    }

    @Override
    public Object object() {
        return _ns;
    }

    @Override
    public boolean readOnly() {
        return false;
    }

    @Override
    public Fuzzy hasChildren() {
        // Not known until contents has been resolved, since children are listed only by a server
        // call.
        return Fuzzy.UNKNOWN;
    }

    @Override
    public boolean sorted() {
        return true;
    }

    @Override
    public boolean membersAreNodes() {
        return true;
    }

    /**
     * Lists every child, then gives the slice [start, end) with the full count as total.
     */
    @Override
    public void contents(final long start, final long end, final TreeNodeContentsHandler ch) {
        new NamespaceSetRef(_ns).resolve(new ObjectResolveHandler<List<NamespaceRef>>() {

            @Override
            public void resolved(List<NamespaceRef> nss) {
                if (nss.isEmpty()) {
                    // No children are reported as a total of 0 with a null node list rather than
                    // an empty one, so handlers must accept null.
                    ch.loaded(start, end, 0, null);
                    return;
                }
                long total = nss.size();
                // Slices only when the window does not already cover the whole list, and end is
                // clamped to the size. For example, 5 children with start 2 and end 10 give
                // subList(2, 5), three nodes, while loaded still gets start 2, end 10 and total 5.
                if (start > 0 || end < nss.size()) {
                    nss = nss.subList((int) start, (int) Math.min(end, nss.size()));
                }
                List<Node> tns = new ArrayList<Node>(nss.size());
                for (NamespaceRef n : nss) {
                    tns.add(new NamespaceTreeNode(n));
                }
                ch.loaded(start, end, total, tns);
            }
        });
    }

    @Override
    public void add(Node n, TreeNodeAddHandler h) {
    }

    @Override
    public void remove(Node n, TreeNodeRemoveHandler h) {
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

}
