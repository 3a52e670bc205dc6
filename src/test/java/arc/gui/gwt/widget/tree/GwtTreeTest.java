/*
 * Tests TreeGUI by building a small node tree from Leaf and Folder test doubles that call their
 * subscribed listeners directly, then reading the rows back through visitRows. Folder answers a
 * listing request at once or, when _hold is set, keeps the handler until release is called, so a
 * test can act while a load is pending. The gui helper overrides the TreeGUI hooks so that each
 * one appends to the shared _heard list. Each test drives opens, closes, node changes, mouse
 * events and queries, then compares the row string and the heard list. The last test runs
 * ObjectNavigator over the same nodes.
 */
package arc.gui.gwt.widget.tree;

import arc.gui.gwt.object.ObjectEventHandler;
import arc.gui.gwt.object.ObjectNavigator;
import arc.gui.gwt.object.ObjectNavigatorSelectionHandler;
import arc.gui.gwt.style.StyleRegistry;
import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.WidgetTestCase;
import arc.gui.gwt.widget.label.Label;
import arc.gui.gwt.widget.table.Table.Row;
import arc.gui.gwt.widget.table.TableRowVisitor;
import arc.gui.image.Image;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.client.util.Fuzzy;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.MayBeHidden;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;
import arc.mf.object.tree.Tree;
import arc.mf.object.tree.TreeNodeAddHandler;
import arc.mf.object.tree.TreeNodeContentsHandler;
import arc.mf.object.tree.TreeNodeDescriptionHandler;
import arc.mf.object.tree.TreeNodeRemoveHandler;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tree rows through TreeGUI, over test nodes that fire their own events: rows, opening and closing,
 * changes, look and state, queries; and ObjectNavigator drawn through them.
 */
public class GwtTreeTest extends WidgetTestCase {

    /** A leaf: its name is its object and path. */
    static class Leaf implements Node, MayBeHidden, HasDynamicAdornments {
        /**
         * name, path and object all return _name, so a rename changes all three together.
         */
        String _name;
        boolean _hidden;
        List<BaseWidget> _adorns;
        /**
         * Holds the listeners passed to subscribe; the discard test expects this list to be empty
         * afterwards.
         */
        List<NodeListener> _ls = new ArrayList<NodeListener>();
        List<AdornmentChangeListener> _als = new ArrayList<AdornmentChangeListener>();
        /**
         * Counts discard calls; the change test expects exactly one for each node removed with its
         * subtree.
         */
        int _discards;

        Leaf(String name) { _name = name; }
        public String type() { return "t"; }
        public Image icon() { return null; }
        public String name() { return _name; }
        public String path() { return _name; }
        public void description(TreeNodeDescriptionHandler h) { h.description("about " + _name); }
        public List<BaseWidget> adornments() { return _adorns; }
        public Object object() { return _name; }
        public boolean readOnly() { return false; }
        /**
         * The descend flag is ignored, and the listener itself is returned as the key, so
         * unsubscribe removes that same object; a listener subscribed twice is held twice.
         */
        public Object subscribe(DynamicBoolean descend, NodeListener l) {
            _ls.add(l);
            return l;
        }

        public void unsubscribe(Object key) { _ls.remove(key); }
        public void discard() { _discards++; }
        public boolean hidden() { return _hidden; }
        public void addAdornmentChangeListener(AdornmentChangeListener l) { _als.add(l); }
        public void removeAdornmentChangeListener(AdornmentChangeListener l) { _als.remove(l); }

        /**
         * Replaces the adornments with one label, then tells each listener. The loop walks a copy
         * so that a listener may unregister during the call without breaking the iteration.
         */
        void adorn(String text) {
            _adorns = Arrays.<BaseWidget>asList(new Label(text));
            for (AdornmentChangeListener l : new ArrayList<AdornmentChangeListener>(_als))
                l.changeInAdornments(this);
        }

        /**
         * Fires modified on a copy of the listeners, for the same reason as in adorn; the tree is
         * expected to show the new name in the node's label.
         */
        void rename(String name) {
            _name = name;
            for (NodeListener l : new ArrayList<NodeListener>(_ls))
                l.modified(this);
        }
    }

    /** A container listing its members, at once or, when held, once released; a tree of which it is the root. */
    static class Folder extends Leaf implements Container, Tree {
        /**
         * The current members. Tests edit this list directly, without events, and then call
         * membersChanged so the tree lists the members again.
         */
        List<Node> _kids = new ArrayList<Node>();
        boolean _sorted;
        boolean _hold;
        /**
         * Taken when the listing is requested, so a member removed before release is still
         * delivered; the "h" case in the change test relies on this to check that the tree skips
         * it.
         */
        List<Node> _snap;
        /**
         * The handler that release will answer; it is null when no request is waiting.
         */
        TreeNodeContentsHandler _pending;
        /**
         * Counts listing requests; the open/close test expects one fetch for a until reopen forces
         * a second.
         */
        int _fetches;

        Folder(String name, Node... kids) {
            super(name);
            _kids.addAll(Arrays.asList(kids));
        }

        public Container root() { return this; }
        public void setReadOnly(boolean readOnly) { }
        /**
         * MAYBE leaves emptiness unknown until the listing arrives; e with no members shows
         * blank.png only after it is opened.
         */
        public Fuzzy hasChildren() { return Fuzzy.MAYBE; }
        public Image openIcon() { return null; }
        public boolean sorted() { return _sorted; }
        public boolean membersAreNodes() { return true; }
        /**
         * start and end are ignored: the whole member list is always delivered.
         */
        public void contents(long start, long end, TreeNodeContentsHandler h) {
            _fetches++;
            _snap = new ArrayList<Node>(_kids);
            _pending = h;
            if (!_hold)
                release();
        }

        /**
         * Must follow a contents call. It clears _pending before calling the handler, so a second
         * release without a new request has no handler to call.
         */
        void release() {
            TreeNodeContentsHandler h = _pending;
            _pending = null;
            // For e held with one member e1, this calls loaded(0, 1, 1, [e1]).
            h.loaded(0, _snap.size(), _snap.size(), _snap);
        }

        /**
         * Appends, then reports index -1; the tree still places c between b and e when root is
         * sorted.
         */
        public void add(Node n, TreeNodeAddHandler h) {
            _kids.add(n);
            for (NodeListener l : new ArrayList<NodeListener>(_ls))
                l.added(this, n, -1);
        }

        /**
         * The handler argument is ignored; listeners hear removed with the parent and the node.
         */
        public void remove(Node n, TreeNodeRemoveHandler h) {
            _kids.remove(n);
            for (NodeListener l : new ArrayList<NodeListener>(_ls))
                l.removed(this, n);
        }

        void membersChanged() {
            for (NodeListener l : new ArrayList<NodeListener>(_ls))
                l.changeInMembers(this);
        }
    }

    /**
     * The fixture: root holds a, b and e; a holds a1 and a2; a1 holds y; e starts empty.
     */
    Leaf a1y = new Leaf("y");
    Folder a1 = new Folder("a1", a1y);
    Leaf a2 = new Leaf("a2");
    Folder a = new Folder("a", a1, a2);
    Leaf b = new Leaf("b");
    Folder e = new Folder("e");
    Folder root = new Folder("root", a, b, e);

    /** A tree on the page whose hooks are heard. */
    TreeGUI gui() {
        // attach puts the tree on the page, and the shared tear-down clears the page after each
        // test.
        return attach(new TreeGUI(root) {
            @Override protected void selected(TreeNodeGUI n) { _heard.add("selected " + n.node().name()); }
            @Override protected void deselected(TreeNodeGUI n) { _heard.add("deselected " + n.node().name()); }
            @Override protected void opened(TreeNodeGUI n) { _heard.add("opened " + n.node().name()); }
            @Override protected void closed(TreeNodeGUI n) { _heard.add("closed " + n.node().name()); }
            @Override protected void added(TreeNodeGUI parent, Node n) { _heard.add("added " + n.name() + " to " + parent.node().name()); }
            @Override protected void removed(Node n) { _heard.add("removed " + n.name()); }
            @Override protected void changeInMembers(TreeNodeGUI n) { _heard.add("members " + n.node().name()); }
        });
    }

    /** The rows in order: a dot per level, "~" when hidden; a row without a node shows its text. */
    static String rows(TreeGUI t) {
        // Example output: "root|.a|..a1~" means a is one level down, and a1 is two levels down and
        // not visible.
        final StringBuilder sb = new StringBuilder();
        t.visitRows(new TableRowVisitor() {
            @Override
            public boolean visit(int r, Row row) {
                TreeNodeGUI n = TreeNodeGUI.node(row);
                sb.append(r > 0 ? "|" : "");
                // Rows without a node, such as the loading row, show their trimmed text in
                // brackets.
                if (n == null) {
                    sb.append('[').append(row.styleElement().getInnerText().trim()).append(']');
                    return true;
                }
                // One dot per ancestor: a1 has parents a and root, so it gets "..".
                for (TreeNodeGUI p = n.parent(); p != null; p = p.parent())
                    sb.append('.');
                sb.append(n.node().name()).append(n.visible() ? "" : "~");
                return true;
            }
        });
        return sb.toString();
    }

    /** The row of the node named name. */
    static TreeNodeGUI node(TreeGUI t, final String name) {
        // A one-element array lets the anonymous visitor store its match.
        final TreeNodeGUI[] found = new TreeNodeGUI[1];
        t.visitRows(new TableRowVisitor() {
            @Override
            public boolean visit(int r, Row row) {
                TreeNodeGUI n = TreeNodeGUI.node(row);
                if (n != null && n.node().name().equals(name))
                    found[0] = n;
                // Returning false stops the visit at the first row with a matching name.
                return found[0] == null;
            }
        });
        return found[0];
    }

    /** The open/close image. */
    static Element img(TreeNodeGUI n) {
        // The first image in the row is the open/close picture; its left margin is also how the
        // tests read the indent.
        return n.row().styleElement().getElementsByTagName("img").getItem(0);
    }

    static String image(TreeNodeGUI n) {
        String src = img(n).getAttribute("src");
        // Keeps only the file name after the last slash, so the asserts do not depend on the
        // image's path.
        return src.substring(src.lastIndexOf('/') + 1);
    }

    static void mouse(TreeNodeGUI n, String type) {
        // Events go to the label's element (dropWidget), where the tests check selection, hover
        // and tooltips.
        Element l = n.dropWidget().getElement();
        NativeEvent ev = type.equals("click") ? Document.get().createClickEvent(1, 0, 0, 0, 0, false, false, false, false)
                : type.equals("over") ? Document.get().createMouseOverEvent(1, 0, 0, 0, 0, false, false, false, false, 0, null)
                : Document.get().createMouseOutEvent(1, 0, 0, 0, 0, false, false, false, false, 0, null);
        l.dispatchEvent(ev);
    }

    /** 9.8, 9.9: the root row, opened and closed; children loaded once, lazily; an empty container. */
    public void testOpensAndCloses() {
        TreeGUI t = gui();
        assertEquals("root", rows(t));
        TreeNodeGUI r = node(t, "root");
        assertEquals("Tree-01.png", image(r));
        // toggleOpenClose returns true here because it has just opened the node.
        assertTrue(r.toggleOpenClose());
        assertEquals("root|.a|.b|.e", rows(t));
        assertEquals("Tree-02.png", image(r));
        assertEquals("blank.png", image(node(t, "b")));
        // One level down, the image is indented 20px; after indent it is 40px, and a1 one level
        // deeper is 60px.
        assertEquals("20px", img(node(t, "a")).getStyle().getMarginLeft());

        // Opening a grandchild opens its ancestors; closing hides the rows, opening shows them again.
        r.close();
        TreeNodeGUI an = node(t, "a");
        an.open();
        assertEquals("root|.a|..a1|..a2|.b|.e", rows(t));
        an.close();
        // Closing keeps the child rows in the table, marked not visible, so the next open shows
        // them without fetching; the fetch count stays at 1.
        assertEquals("root|.a|..a1~|..a2~|.b|.e", rows(t));
        an.open();
        assertEquals("root|.a|..a1|..a2|.b|.e", rows(t));
        assertEquals(1, a._fetches);

        // A container whose listing is empty shows no open/close picture.
        node(t, "e").open();
        assertEquals("blank.png", image(node(t, "e")));
        assertEquals("root|.a|..a1|..a2|.b|.e", rows(t));
        assertEquals("[opened root, closed root, opened a, closed a, opened e]", _heard.toString());

        // While the listing is awaited a loading row shows; a close meanwhile leaves the node closed.
        e._hold = true;
        e._kids.add(new Leaf("e1"));
        TreeNodeGUI en = node(t, "e");
        en.reopen();
        assertEquals("root|.a|..a1|..a2|.b|.e|[Loading...]", rows(t));
        en.close();
        e.release();
        assertFalse(en.isOpen());
        // The listing that arrives after the close still adds e1's row, but hidden under the
        // closed e.
        assertEquals("root|.a|..a1|..a2|.b|.e|..e1~", rows(t));
        assertTrue(en.toggleOpenClose());
        assertEquals("root|.a|..a1|..a2|.b|.e|..e1", rows(t));

        // Opening again fetches the listing again in place.
        an.reopen();
        assertEquals(2, a._fetches);
        assertEquals("root|.a|..a1|..a2|.b|.e|..e1", rows(t));
    }

    /** 9.10: members added (in order when sorted), removed with their rows, renamed, and listed again. */
    public void testFollowsNodeChanges() {
        TreeGUI t = gui();
        node(t, "root").open();
        node(t, "a").open();
        node(t, "a1").open();
        // Clearing here means only the change hooks below are recorded.
        _heard.clear();
        a.add(new Leaf("a3"), null);
        assertEquals("root|.a|..a1|...y|..a2|..a3|.b|.e", rows(t));
        assertEquals(Arrays.<Node>asList(a1, a2, a._kids.get(2)), node(t, "a").children());

        // The sort flag is set before the add, so c lands between b and e rather than last.
        root._sorted = true;
        root.add(new Leaf("c"), null);
        assertEquals("root|.a|..a1|...y|..a2|..a3|.b|.c|.e", rows(t));

        // A member removed goes with its subtree, each node discarded once.
        root.remove(a, null);
        assertEquals("root|.b|.c|.e", rows(t));
        assertEquals(1, a1y._discards);
        // a1 and y are each discarded once even though they came away inside a's subtree.
        assertEquals(1, a1._discards);

        b.rename("bee");
        // The modified event updates the label to the new name.
        assertEquals("bee", node(t, "bee").dropWidget().getElement().getInnerText());

        // Members listed again: gone ones are removed, new ones added.
        root._kids.remove(b);
        root._kids.add(new Leaf("d"));
        // b was removed and d added silently; the re-listing reports removed bee, added d, then
        // members root.
        root.membersChanged();
        assertEquals("root|.c|.d|.e", rows(t));
        assertEquals("[added a3 to a, added c to root, removed a, removed bee, added d to root, members root]", _heard.toString());

        // A closed container counts only the rows it has made.
        TreeNodeGUI en = node(t, "e");
        e._kids.add(new Leaf("e1"));
        en.open();
        en.close();
        e._kids.add(new Leaf("e2"));
        e.membersChanged();
        // e holds e1 and e2, but only e1 has a row, so the count is 1.
        assertEquals(1, en.nbOfChildren());

        // A member removed while the listing is awaited is skipped, and not counted.
        Folder h = new Folder("h", new Leaf("m"), new Leaf("k"));
        h._hold = true;
        root.add(h, null);
        TreeNodeGUI hn = node(t, "h");
        hn.open();
        h.remove(h._kids.get(0), null);
        h.release();
        // m was in the delivered snapshot but is skipped; e1 stays hidden under the closed e.
        assertEquals("root|.c|.d|.e|..e1~|.h|..k", rows(t));
        assertEquals(1, hn.nbOfChildren());
    }

    /** 9.11, 9.12: selection and hover through the tree, hiding, indents, styles, adornments; queries and discard. */
    public void testLookStateAndQueries() {
        // Set before the tree is built, so b's row is created already marked hidden.
        b._hidden = true;
        TreeGUI t = gui();
        t.setLabelStyle(StyleRegistry.register("tree-label"));
        node(t, "root").open();
        TreeNodeGUI an = node(t, "a");
        TreeNodeGUI bn = node(t, "b");
        mouse(an, "click");
        mouse(bn, "click");
        assertSame(bn, t.selectedNode());
        assertTrue(bn.row().styleElement().hasClassName("theme-list-select"));
        assertFalse(an.row().styleElement().hasClassName("theme-list-select"));
        mouse(an, "over");
        assertTrue(an.row().styleElement().hasClassName("theme-list-rollover"));
        mouse(an, "out");
        assertFalse(an.row().styleElement().hasClassName("theme-list-rollover"));
        bn.setVisible(false);
        // Hiding the selected node drops the selection, and the heard list shows no deselected
        // hook for b.
        assertNull(t.selectedNode());
        assertEquals("[opened root, selected a, deselected a, selected b]", _heard.toString());
        assertTrue(bn.row().styleElement().getInnerHTML().contains("NodeContainer-hidden"));
        assertFalse(an.row().styleElement().getInnerHTML().contains("NodeContainer-hidden"));
        assertTrue(an.dropWidget().getElement().hasClassName("tree-label"));
        // The font size comes from the page's style rules for the registered tree-label style.
        assertEquals("11px", computed(an.dropWidget().getElement(), "fontSize"));
        Element labelCell = an.dropWidget().getElement().getParentElement();
        assertEquals("4px", labelCell.getStyle().getPaddingLeft());
        // Three parents up from the label cell (row, body, table) is the table, whose cell spacing
        // must be 0.
        assertEquals(0, labelCell.getParentElement().getParentElement().getParentElement().getPropertyInt("cellSpacing"));

        an.open();
        an.indent();
        assertEquals("40px", img(an).getStyle().getMarginLeft());
        assertEquals("60px", img(node(t, "a1")).getStyle().getMarginLeft());

        a2.adorn("!");
        assertTrue(node(t, "a2").row().styleElement().getInnerText().contains("!"));

        assertEquals(2, an.nbOfChildren());
        assertEquals(2, an.nbOfVisibleChildren());
        node(t, "a1").open();
        // With a1 open, y is reachable too, giving a1, a2 and y.
        assertEquals(3, an.nbOfReachableChildren());
        assertTrue(an.containsSubNode(a1y));
        assertFalse(an.containsSubNode(b));
        assertTrue(node(t, "y").isSubNodeOf(an));
        an.close();
        // Once a is closed none of its children are visible, though it still has two.
        assertEquals(0, an.nbOfVisibleChildren());

        TreeNodeGUI a2n = node(t, "a2");
        // Discarding the node's row discards the node once and unsubscribes both kinds of
        // listener.
        a2n.discard();
        assertEquals(1, a2._discards);
        assertTrue(a2._ls.isEmpty());
        assertTrue(a2._als.isEmpty());
    }

    /** A navigator whose tree widget a test can read. */
    static class Nav extends ObjectNavigator {
        Nav(Tree t, ObjectNavigatorSelectionHandler sh, ObjectEventHandler eh) { super(t, sh, eh); }

        /**
         * The navigator's widget is its TreeGUI, so the row helpers above work on it.
         */
        TreeGUI rows() { return (TreeGUI) getWidget(); }
    }

    /** ObjectNavigator: the hidden root's members as rows, a node opened by its object, clicks, selections and changes told. */
    public void testNavigatorThroughTreeRows() {
        Nav nav = new Nav(root, new ObjectNavigatorSelectionHandler() {
            @Override public void addedObject(Node parent, Object o, boolean isRoot) { _heard.add("added " + o + " to " + parent.name()); }
            @Override public void clickedObject(Node parent, Object o, boolean isRoot) { _heard.add("clicked " + o + " in " + parent.name()); }
            @Override public void selectedObject(Node parent, Object o, boolean isRoot) { _heard.add("selected " + o); }
            @Override public void deselectedObject(Node parent, Object o) { _heard.add("deselected " + o); }
        }, new ObjectEventHandler() {
            @Override public void added(Object o) { }
            @Override public void removed(Object o) { _heard.add("removed " + o); }
            @Override public void changeInMembers(Object o) { }
            @Override public void modified(Object o) { }
        });
        nav.setShowToolTip(true);
        nav.setDisplayObjectOn(ObjectNavigator.DisplayOn.CLICK_OR_SELECT);
        // With the root hidden, root's members become the top level and carry no dots.
        nav.setShowRoot(false);
        nav.open("a");
        attach(nav);
        TreeGUI t = nav.rows();
        assertEquals("a|.a1|.a2|b|e", rows(t));
        TreeNodeGUI bn = node(t, "b");
        mouse(bn, "over");
        // The tooltip is the node's description, read once the pointer is over the label.
        assertEquals("about b", bn.dropWidget().getTitle());
        mouse(node(t, "a2"), "click");
        mouse(bn, "click");
        root.add(new Leaf("c"), null);
        root.remove(b, null);
        // root is unsorted in this test's fixture, so c is appended after e.
        assertEquals("a|.a1|.a2|e|c", rows(t));
        assertEquals("[clicked a2 in a, selected a2, clicked b in root, deselected a2, selected b, added c to root, removed b]",
                _heard.toString());
    }
}
