/*
 * Joins several trees under one synthetic root. add keeps two parallel lists: the trees, and a
 * LabelledRoot wrapping each tree's root. The root container lists those wrappers as its members,
 * and each wrapper renames its root with the given label while passing every other call to that
 * root. The read-only flag is held here and pushed to each tree.
 */
package arc.mf.object.tree;

import arc.gui.gwt.widget.BaseWidget;
import arc.gui.image.Image;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.client.util.Fuzzy;

import java.util.ArrayList;
import java.util.List;

/**
 * Several trees under one root: one labelled node per tree added, in order, each handing every
 * other call to that tree's root.
 */
public class CompoundTree implements Tree {

    /**
     * Kept in step with _nodes: entry i of both comes from the same add call.
     */
    private List<Tree> _trees = new ArrayList<Tree>();
    private List<Node> _nodes = new ArrayList<Node>();
    /**
     * Starts false and only changes through setReadOnly.
     */
    private boolean _readOnly;

    /**
     * The synthetic root has path "/" and no name, icon or description, and it can be neither
     * subscribed to nor edited.
     */
    private Container _root = new Container() {
        public String type() {
            return "compound";
        }

        public Image icon() {
            return null;
        }

        public String name() {
            return null;
        }

        public String path() {
            return "/";
        }

        public void description(TreeNodeDescriptionHandler h) {
            h.description(null);
        }

        public List<BaseWidget> adornments() {
            return null;
        }

        // The CompoundTree itself serves as the identity a view matches the root on.
        public Object object() {
            return CompoundTree.this;
        }

        public boolean readOnly() {
            return _readOnly;
        }

        // Returns null, meaning no subscription, so views are not told about trees added later.
        public Object subscribe(DynamicBoolean descend, NodeListener l) {
            return null;
        }

        public void unsubscribe(Object key) {
        }

        public void discard() {
        }

        // YES as soon as one tree has been added.
        public Fuzzy hasChildren() {
            return _nodes.isEmpty() ? Fuzzy.NO : Fuzzy.YES;
        }

        public Image openIcon() {
            return null;
        }

        public boolean sorted() {
            return false;
        }

        public boolean membersAreNodes() {
            return true;
        }

        public void contents(long start, long end, TreeNodeContentsHandler h) {
            // Both bounds are clamped to the node count. Example: with 3 nodes, contents(1, 10)
            // reports loaded(1, 3, 3, [node 1, node 2]), and a start of 5 gives an empty list.
            int s = (int) Math.min(start, _nodes.size());
            int e = (int) Math.min(end, _nodes.size());
            // The sub-list is copied so the handler does not hold a view of _nodes.
            h.loaded(s, e, _nodes.size(), new ArrayList<Node>(_nodes.subList(s, e)));
        }

        // Adding and removing under the synthetic root does nothing, and the handler is never
        // called.
        public void add(Node n, TreeNodeAddHandler h) {
        }

        public void remove(Node n, TreeNodeRemoveHandler h) {
        }
    };

    public CompoundTree() {
    }

    public void add(Tree t, String label) {
        _trees.add(t);
        // Captures the tree's root at this moment; a root the tree builds later is not picked up.
        _nodes.add(new LabelledRoot(t.root(), label));
    }

    public void discard() {
        // Each added tree is discarded, but the lists keep them.
        for (Tree t : _trees) {
            t.discard();
        }
    }

    public Image icon() {
        return null;
    }

    public Container root() {
        return _root;
    }

    public boolean readOnly() {
        return _readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
        // Trees added after this call keep their own flag.
        for (Tree t : _trees) {
            t.setReadOnly(readOnly);
        }
    }

    /**
     * A tree's root under its label.
     */
    private static class LabelledRoot implements Container {

        /**
         * Only the name differs from the wrapped root; path and object still come from it.
         */
        private Container _c;
        private String _label;

        LabelledRoot(Container c, String label) {
            _c = c;
            _label = label;
        }

        public String type() {
            return _c.type();
        }

        public Image icon() {
            return _c.icon();
        }

        public String name() {
            return _label;
        }

        public String path() {
            return _c.path();
        }

        public void description(TreeNodeDescriptionHandler h) {
            _c.description(h);
        }

        public List<BaseWidget> adornments() {
            return _c.adornments();
        }

        public Object object() {
            return _c.object();
        }

        public boolean readOnly() {
            return _c.readOnly();
        }

        public Object subscribe(DynamicBoolean descend, NodeListener l) {
            return _c.subscribe(descend, l);
        }

        public void unsubscribe(Object key) {
            _c.unsubscribe(key);
        }

        public void discard() {
            _c.discard();
        }

        public Fuzzy hasChildren() {
            return _c.hasChildren();
        }

        public Image openIcon() {
            return _c.openIcon();
        }

        public boolean sorted() {
            return _c.sorted();
        }

        public boolean membersAreNodes() {
            return _c.membersAreNodes();
        }

        public void contents(long start, long end, TreeNodeContentsHandler h) {
            _c.contents(start, end, h);
        }

        public void add(Node n, TreeNodeAddHandler h) {
            _c.add(n, h);
        }

        public void remove(Node n, TreeNodeRemoveHandler h) {
            _c.remove(n, h);
        }
    }
}
