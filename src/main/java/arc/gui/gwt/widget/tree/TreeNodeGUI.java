/*
 * Displays one node of a tree as a row in a table owned by TreeGUI. The row holds an open/close
 * image, an optional icon, a label and adornment widgets. A node's descendants sit in the rows
 * directly after its own row, and most operations walk those rows with table-row visitors. The
 * visitors stop at the first row outside the subtree, at a row without data, or after a counted
 * number of direct children. Opening a container node fetches its contents asynchronously under a
 * three-state load flag, and child additions or removals reported by the node's subscription
 * during that fetch are buffered and merged when the contents arrive. Closing either removes the
 * child rows or hides them, depending on the subscription and the tree's reload-on-open setting.
 */
package arc.gui.gwt.widget.tree;

import arc.gui.gwt.style.Style;
import arc.gui.gwt.style.StyleRegistry;
import arc.gui.gwt.theme.ThemeRegistry;
import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.image.Image;
import arc.gui.gwt.widget.label.Label;
import arc.gui.gwt.widget.panel.HorizontalPanel;
import arc.gui.gwt.widget.panel.SimplePanel;
import arc.gui.gwt.widget.table.Table;
import arc.gui.gwt.widget.table.Table.Cell;
import arc.gui.gwt.widget.table.Table.Row;
import arc.gui.gwt.widget.table.TableRowVisitor;
import arc.gui.image.ImageWidgetRegistry;
import arc.gui.image.StandardImages;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.client.util.ObjectUtil;
import arc.mf.client.util.Transform;
import arc.mf.client.util.Transformer;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.MayBeHidden;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;
import arc.mf.object.tree.TreeNodeContentsHandler;
import arc.mf.object.tree.TreeNodeDescriptionHandler;

import com.google.gwt.dom.client.Style.Cursor;
import com.google.gwt.dom.client.Style.VerticalAlign;
import com.google.gwt.dom.client.Style.WhiteSpace;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Each instance owns one table row, whose data points back at the instance, and links to its tree
 * and its parent node GUI. The parent is null for root-level nodes.
 */
public class TreeNodeGUI {

    /*
     * Class static variables
     */
    public static final int ROW_HEIGHT = 22;
    /**
     * Pixels added per depth level to the open/close image's left margin, so a child of a node at
     * indent 20 sits at 40.
     */
    public static final int INDENT = 20;
    /**
     * Shown while the node is closed, since close() sets it; open() switches to NODE_CLOSE.
     */
    public static final String NODE_OPEN = "resources/images/tree/Tree-01.png";
    public static final String NODE_CLOSE = "resources/images/tree/Tree-02.png";

    /*
     * Static
     */

    private static class LoadingIndicator extends Label {
        private static final String LABEL = "Loading...";

        public LoadingIndicator() {
            super(LABEL);
        }
    }

    /**
     * Holds the open/close image, icon, label and adornments side by side in the node row's single
     * cell.
     */
    private static class NodeContainer extends HorizontalPanel {

        public NodeContainer() {
            setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        }

        /**
         * The "hidden" variant is registered in the static block with half opacity, so hidden
         * nodes stay listed but dimmed.
         */
        public void setToHidden() {
            applyStyleVariant("hidden");
        }
    }

    private static class IconPanel extends SimplePanel {
    }

    private static class NodeLabel extends Label {

        public NodeLabel(String t) {
            super(t);
        }
    }

    /*
     * Static Style Registration
     */

    static {
        // Runs once when the class loads, registering a style for each nested widget class and
        // relating it to this class's style.
        Style s = StyleRegistry.register(TreeNodeGUI.class);
        s.relate(StyleRegistry.register(NodeContainer.class).setVerticalAlign(VerticalAlign.MIDDLE)
                .defineVariant("hidden").setOpacity(0.5).parent());
        s.relate(StyleRegistry.register(IconPanel.class).setLineHeight(100));
        // No wrapping, so long names stay on the 22-pixel row instead of growing it.
        s.relate(StyleRegistry.register(NodeLabel.class).setFontSize(11).setLineHeight(100).setPaddingTop(2)
                .setPaddingLeft(4).setPaddingBottom(2).setPaddingRight(10).setWhiteSpace(WhiteSpace.NOWRAP)
                .setCursor(Cursor.DEFAULT));
        s.relate(StyleRegistry.register(LoadingIndicator.class).setFontStyle(com.google.gwt.dom.client.Style.FontStyle.ITALIC)
                .setFontSize(11).setMarginBottom(5));
    }

    /*
     * Loading state
     */
    private static byte STATE_INITIAL = 0;
    /**
     * Load states: initial means children were never fetched or were discarded, loading means a
     * contents request is outstanding, and loaded means the child rows reflect the fetched
     * contents.
     */
    private static byte STATE_LOADING = 1;
    private static byte STATE_LOADED = 2;

    /*
     * Tree node
     */
    private Node _n;

    /*
     * Node label
     */
    private Label _label;

    /*
     * Tree
     */
    private TreeGUI _t;

    /*
     * Parent node
     */
    private TreeNodeGUI _pn;

    /*
     * Image for opening/closing
     */
    private Image _oci;

    /*
     * Row for this node
     */
    private Table.Row _r;

    /*
     * Last row in "footprint"
     */
    private Table.Row _lastRow;

    /*
     * Indent
     */
    private int _indent;

    /*
     * Number of children
     */
    private int _nbChildren;

    /*
     * Loading state
     */
    private byte _loadState;

    /*
     * Open?
     */
    private boolean _open;

    /*
     * Selected?
     */
    private boolean _selected;

    /*
     * Is visible?
     */
    private boolean _visible;

    /*
     * Subcription key for change notification
     */
    private Object _subscriptionKey;

    /*
     * General stuff to decorate node with (icons, adornments, etc.)
     */
    private NodeContainer _ng;
    /**
     * Null when the node has no icon; setOpenIcon and setClosedIcon do nothing in that case.
     */
    private SimplePanel _icon;
    /**
     * Guards hideOpenCloseButton and showOpenCloseButton so each acts only on a real change of
     * state.
     */
    private boolean _openCloseShown;
    /**
     * Nodes reported as added while a fetch is outstanding; they are appended after the fetched
     * listing, unless already in it, and then cleared.
     */
    private List<Node> _ans;
    /**
     * Nodes reported as removed while a fetch is outstanding; matching entries in the fetched
     * listing are skipped.
     */
    private List<Node> _rns;

    /*
     * Adornments
     */
    private List<BaseWidget> _adorns;

    /**
     * Row holding the loading indicator, placed right after this node's row; null when no
     * indicator is shown.
     */
    private Table.Row _loading;

    /*
     * Listener for adornment changes, removed on discard
     */
    private AdornmentChangeListener _acl;

    /**
     * Places the row at the end of the tree for a root node, or after the last row the parent has
     * created for its children.
     */
    public TreeNodeGUI(TreeGUI t, TreeNodeGUI pn, int indent, Node n) {
        this(t, pn, null, false, indent, n);
    }

    /**
     * With a null pr the row is appended. Otherwise it goes directly before or after pr, which
     * lets LocateAndInsert put a child at a chosen position.
     */
    public TreeNodeGUI(TreeGUI t, TreeNodeGUI pn, Row pr, boolean before, int indent, final Node n) {
        _n = n;

        /* Assign some variables */
        _t = t;
        _pn = pn;

        /* Footprint: first row */
        if (pr == null) {
            // createRow on the parent chains each new child after the previous one. The first
            // child of a node therefore lands right after it, the second after the first, and so
            // on, keeping the load order.
            _r = pn == null ? t.addRow() : pn.createRow();
        } else {
            _r = before ? pr.addRowBefore() : pr.addRowAfter();
            // With no chained row yet, this node's own first createRow call starts right after its
            // own row.
            _lastRow = null;
        }
        // Visitors and node(Row) recover the node GUI from this data. Rows without data, such as
        // the loading indicator, are treated as not belonging to any node.
        _r.setData(this);
        _r.setHeight(ROW_HEIGHT);

        /* Initialize indent etc */
        _indent = indent;
        _nbChildren = 0;
        _subscriptionKey = null;
        _ng = new NodeContainer();
        _openCloseShown = true;

        /* Place the open/close icon, etc */
        if (n instanceof Container) {
            Container cn = (Container) n;
            // A 9x9 image; clicking it opens or closes the node.
            _oci = new Image(NODE_OPEN, 9, 9);
            _oci.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    toggleOpenClose();

                }
            });
            _ng.add(_oci);

            /* Does the node have any possible children? */
            if (cn.hasChildren().no()) {
                hideOpenCloseButton();
            } else {
                _loadState = STATE_INITIAL;
            }
        } else {
            // Non-containers get a blank image of the same size so their labels line up with
            // containers. They are marked loaded so that the initial-state branches of insertChild
            // and removeChild, which cast the node to Container, are not taken.
            _oci = new Image(StandardImages.BLANK.path(), 9, 9);
            _ng.add(_oci);
            _loadState = STATE_LOADED;
        }
        // The indent is applied as the image's left margin, which shifts the whole row content; a
        // node at indent 40 starts 40 pixels in.
        _oci.setMarginLeft(_indent);
        _oci.setMarginRight(5);

        /* Alt icon? */
        _icon = null;
        if (n != null && n.icon() != null) {
            _icon = new IconPanel();
            _icon.setContent(ImageWidgetRegistry.create(n.icon()));
            _ng.add(_icon);
        }

        /* Label */
        _label = labelFor(n);

        /* Visible or not */
        _visible = true;

        _ng.add(_label);

        /* Adornments: none */
        _adorns = null;
        setAdornments(n.adornments());

        /* Install change lister for adornments */
        if (n instanceof HasDynamicAdornments) {
            _acl = new AdornmentChangeListener() {
                @Override
                public void changeInAdornments(Node n) {
                    setAdornments(n.adornments());
                }

            };
            ((HasDynamicAdornments) n).addAdornmentChangeListener(_acl);
        }

        /* It it hidden? */
        if (n instanceof MayBeHidden && ((MayBeHidden) n).hidden()) {
            _ng.setToHidden();
        }

        /* Add decoration */
        Cell cell = _r.addCell(_ng);
        cell.setWidth100();

        /* Not open just yet */
        _open = false;

        /* Not selected just yet */
        _selected = false;

        _ans = null;
        _rns = null;

        /* Subscribe to change events */
        subscribeToChanges();
    }

    /**
     * Restores the node's normal icon after the open icon was shown.
     */
    private void setClosedIcon() {
        if (_icon != null) {
            _icon.setContent(ImageWidgetRegistry.create(_n.icon()));
        }
    }

    /**
     * Swaps in the container's open icon, if it has one; otherwise the current icon stays.
     */
    private void setOpenIcon() {
        if (_icon == null || !(_n instanceof Container)) {
            return;
        }
        Container cn = (Container) _n;
        arc.gui.image.Image i = cn.openIcon();
        if (i != null) {
            _icon.setContent(ImageWidgetRegistry.create(i));
        }
    }

    public TreeGUI tree() {
        return _t;
    }

    public TreeNodeGUI parent() {
        return _pn;
    }

    /**
     * Walks the parent chain recursively. For a→b→c, c.isSubNodeOf(a) checks b (no match), then
     * b's parent a (match), giving true. A null argument counts every node as a sub-node, and a
     * node is not a sub-node of itself.
     */
    public boolean isSubNodeOf(TreeNodeGUI pn) {
        if (pn == null) {
            return true;
        }
        TreeNodeGUI mpn = parent();
        if (mpn == null) {
            return false;
        }
        if (mpn.equals(pn)) {
            return true;
        }
        return mpn.isSubNodeOf(pn);
    }

    public int nbOfChildren() {
        return _nbChildren;
    }

    /**
     * Scans rows after the parent's row until the first row outside its subtree. A match is any
     * descendant at any depth whose node object() equals the wanted one.
     */
    protected static class FindChildVisitor implements TableRowVisitor {

        private TreeNodeGUI _pn;
        private Node _cn;
        private boolean _found;

        public FindChildVisitor(TreeNodeGUI pn, Node cn) {
            _pn = pn;
            _cn = cn;
        }

        public boolean found() {
            return _found;
        }

        @Override
        public boolean visit(int r, Row row) {
            /* Not one of ours? */
            if (row.data() == null) {
                return true;
            }

            /* Identify the node */
            TreeNodeGUI ng = (TreeNodeGUI) row.data();

            /* A sub-node? */
            if (!ng.isSubNodeOf(_pn)) {
                return false;
            }

            /* Match? */
            if (ObjectUtil.equals(ng.node().object(), _cn.object())) {
                _found = true;
                return false;
            }

            /* Continue */
            return true;
        }
    }

    /**
     * True if any row in this node's subtree holds a node with an equal object().
     */
    public boolean containsSubNode(Node cn) {
        FindChildVisitor v = new FindChildVisitor(this, cn);
        _r.visitAfter(v);
        return v.found();
    }

    /**
     * Counts subtree rows whose own parent is open, so the children of a closed child are not
     * counted.
     */
    protected static class NumberOfVisibleChildren implements TableRowVisitor {

        private TreeNodeGUI _pn;
        private int _nbc = 0;

        public NumberOfVisibleChildren(TreeNodeGUI pn) {
            _pn = pn;
            _nbc = 0;
        }

        public int nb() {
            return _nbc;
        }

        @Override
        public boolean visit(int r, Row row) {
            /* Not one of ours? */
            if (row.data() == null) {
                return true;
            }

            /* Identify the node */
            TreeNodeGUI ng = (TreeNodeGUI) row.data();

            /* A sub-node? */
            if (!ng.isSubNodeOf(_pn)) {
                return false;
            }

            /* If parent is open */
            TreeNodeGUI pn = ng.parent();
            if (pn == null || pn.isOpen()) {
                _nbc++;
            }

            /* Continue */
            return true;
        }
    }

    /**
     * A closed node reports zero without walking rows.
     */
    public int nbOfVisibleChildren() {

        /* If not open, nothing is visible */
        if (!isOpen()) {
            return 0;
        }

        /* Count */
        NumberOfVisibleChildren v = new NumberOfVisibleChildren(this);
        _r.visitAfter(v);
        return v.nb();
    }

    /**
     * Counts every row in the subtree regardless of open state. LocateAndInsert uses it to skip
     * past a sibling's descendants.
     */
    protected static class NumberOfReachableChilren implements TableRowVisitor {

        private TreeNodeGUI _pn;
        private int _nbc = 0;

        public NumberOfReachableChilren(TreeNodeGUI pn) {
            _pn = pn;
            _nbc = 0;
        }

        public int nb() {
            return _nbc;
        }

        @Override
        public boolean visit(int r, Row row) {
            /* Not one of ours? */
            if (row.data() == null) {
                return true;
            }

            /* Identify the node */
            TreeNodeGUI ng = (TreeNodeGUI) row.data();

            /* A sub-node? */
            if (!ng.isSubNodeOf(_pn)) {
                return false;
            }

            /* Count */
            _nbc++;

            /* Continue */
            return true;
        }
    }

    public int nbOfReachableChildren() {
        NumberOfReachableChilren v = new NumberOfReachableChilren(this);
        _r.visitAfter(v);
        return v.nb();
    }

    /**
     * The first row of this node's footprint.
     */
    protected Row row() {
        return _r;
    }

    /**
     * Each call adds one row after the previous one made for a child. The first call after
     * construction, or after _lastRow was cleared, adds directly after this node's row.
     */
    private Row createRow() {
        if (_lastRow == null) {
            _lastRow = row().addRowAfter();
        } else {
            _lastRow = _lastRow.addRowAfter();
        }
        return _lastRow;
    }

    /**
     * The label is 18 pixels high inside the 22-pixel row. The tree's label style, if any,
     * replaces the default NodeLabel style.
     */
    private Label labelFor(Node n) {

        // Put the node's label in a Label
        Label l = new NodeLabel(n.name());
        l.setHeight(18);

        // Set the style (if any)
        Style s = _t.labelStyle();
        if (s != null) {
            l.setStyle(s);
        }

        return l;
    }

    public Node node() {
        return _n;
    }

    public void description(TreeNodeDescriptionHandler dh) {
        _n.description(dh);
    }

    public boolean isOpen() {
        return _open;
    }

    /**
     * Calls redent on each row after the parent, so each node takes its own parent's indent plus
     * INDENT. It stops at a row without data or once the last direct child has been adjusted; that
     * child's descendants are handled by its own setIndent recursion.
     */
    private static class AdjustIndent implements TableRowVisitor {

        private TreeNodeGUI _pn;
        private int _adj;
        private int _nb;

        public AdjustIndent(TreeNodeGUI pn) {
            _pn = pn;
            _nb = pn.nbOfChildren();
        }

        @Override
        public boolean visit(int r, Row row) {

            /* Not one of ours? */
            if (row.data() == null) {
                return false;
            }

            /* Identify the node */
            TreeNodeGUI ng = (TreeNodeGUI) row.data();

            /* Adjust */
            ng.redent();

            /* A direct sub-node? */
            if (ng.parent().equals(_pn)) {
                _nb--;
                if (_nb == 0) {
                    return false;
                }
            }

            /* Continue */
            return true;
        }
    }

    /**
     * Shifts this node by 20 pixels and re-indents its descendants to match; dedent does the
     * opposite.
     */
    public void indent() {
        setIndent(_indent + INDENT);
    }

    public void dedent() {
        setIndent(_indent - INDENT);
    }

    private void setIndent(int indent) {
        _indent = indent;
        _oci.setMarginLeft(_indent);
        redentChildren();
    }

    /**
     * Root-level nodes keep their indent; others take their parent's indent plus 20, e.g. 40 under
     * a parent at 20.
     */
    private void redent() {
        if (_pn == null) {
            return;
        }
        setIndent(_pn._indent + INDENT);
    }

    /**
     * Skipped when the node has no child rows, since there is nothing after this row to adjust.
     */
    private void redentChildren() {
        if (_nbChildren > 0) {
            _r.visitAfter(new AdjustIndent(this));
        }
    }

    /**
     * A non-null key means a subscription already exists, so repeated calls do nothing.
     */
    public void subscribeToChanges() {
        if (_subscriptionKey != null) {
            return;
        }
        _subscriptionKey = _n.subscribe(DynamicBoolean.TRUE, new NodeListener() {

            @Override
            public void added(Node pn, Node n, int idx) {
                insertChild(n, idx);
            }

            @Override
            public void changeInMembers(Node n) {
                // Membership is reconciled only for containers whose members are nodes, but the
                // tree is told of the change in every case.
                if (n instanceof Container && ((Container) n).membersAreNodes()) {
                    checkForMembershipChange();
                }
                _t.changeInMembers(TreeNodeGUI.this);
            }

            // The label is rewritten only when the name differs, and the subscription is renewed
            // after adornments are updated.
            @Override
            public void modified(Node n) {
                if (!ObjectUtil.equals(_n.name(), _label.text())) {
                    _label.setText(_n.name());
                }
                setAdornments(n.adornments());
                resubscribeToChanges();
            }

            @Override
            public void removed(Node pn, Node n) {
                removeChild(n);
            }
        });
    }

    /**
     * The indicator is indented one level plus 4 pixels; a node at indent 20 shows it at 44. Its
     * row has no data, so visitors stop at or skip it.
     */
    private void addLoadingIndicator() {
        _loading = _r.addRowAfter();
        BaseWidget li = createLoadingIndicator();
        li.setMarginLeft(_indent + (INDENT + 4));
        _loading.addCell(li);
    }

    /**
     * Overridable to supply a different widget for the loading row.
     */
    protected BaseWidget createLoadingIndicator() {
        return new LoadingIndicator();
    }

    /**
     * The parent chain is opened first so the node's rows can be shown. An already-loaded node
     * only reveals its hidden children, while a node still loading only gets its indicator back.
     * Otherwise a full fetch starts and the handler builds the child rows when it runs.
     */
    public void open() {
        /*
         * Ignore if already open
         */
        if (isOpen()) {
            return;
        }
        if (_n instanceof Container) {
            Container cn = (Container) _n;

            /* Can we? */
            if (cn.hasChildren().no()) {
                return;
            }

            /* Open all parents first */
            TreeNodeGUI pn = parent();
            if (pn != null) {
                pn.open();
            }

            /* Change icon, etc */
            _oci.setEnabledImage(NODE_CLOSE);

            /* Do we already have children? */
            if (_loadState != STATE_INITIAL) {

                /* Are we in the middle? */
                if (_loadState == STATE_LOADING) {

                    /* Just add some loading indicator and continue */
                    addLoadingIndicator();
                    // Reached after a close during an outstanding fetch: close removed the
                    // indicator, so it is added again and the pending handler will build the rows.
                    _open = true;
                    return;
                } else if (_loadState == STATE_LOADED) {

                    /* Unhide children */
                    _open = true;
                    // _open is set first because setChildrenVisible does nothing on a closed node.
                    setChildrenVisible(true);
                }

                setOpenIcon();
                return;
            }

            /* Mark as open */
            _open = true;

            /* Start loading now */
            _loadState = STATE_LOADING;
            setOpenIcon();
            addLoadingIndicator();

            ((Container) _n).contents(0, Long.MAX_VALUE, new TreeNodeContentsHandler() {
                @Override
                public void loaded(long start, long end, long total, List<Node> contents) {

                    /* Remove loading indicator */
                    if (_loading != null) {
                        _loading.remove();
                        _loading = null;
                    }

                    /* Is it empty? */
                    if (contents == null || contents.isEmpty()) {

                        /* Take stock and bail */
                        hideOpenCloseButton();

                    } else {
                        // The open state is read now rather than when the fetch began. A node
                        // closed meanwhile gets its child rows built hidden.
                        boolean open = isOpen();
                        int nb = 0;

                        /* We have children, add them */
                        for (Node n : contents) {

                            /* Was this node removed while loading? */
                            if (_rns != null && _rns.contains(n)) {
                                continue;
                            }

                            // Each child is appended through createRow, so the rows follow the
                            // order of the listing.
                            TreeNodeGUI ng = new TreeNodeGUI(_t, TreeNodeGUI.this, _indent + INDENT, n);
                            if (!open) {
                                ng.setVisible(false, false);
                            }
                            nb++;
                        }
                        _rns = null;

                        /* Append node additions */
                        if (_ans != null) {
                            for (Node n : _ans) {

                                /* Skip it if it is already in the listing */
                                if (contents.contains(n)) {
                                    continue;
                                }
                                TreeNodeGUI ng = new TreeNodeGUI(_t, TreeNodeGUI.this, _indent + INDENT, n);
                                if (!open) {
                                    ng.setVisible(false, false);
                                }
                                nb++;
                            }
                            _ans = null;
                        }

                        /* Set number of children: the rows made */
                        _nbChildren = nb;

                        /* Adjust for number of visible children */
                        _t.adjustForViewSize();
                    }

                    /* Done loading */
                    _loadState = STATE_LOADED;

                    /* An empty listing leaves the node open; otherwise a close during the load stands */
                    if (contents == null || contents.isEmpty()) {
                        _open = true;
                    }

                    /* Kick of other possibly interested parties */
                    _t.opened(TreeNodeGUI.this);
                }
            });
        }
    }

    /**
     * Shows the button, then, if children were fetched before, fetches the listing again and
     * reconciles it with the existing rows. Existing children missing from it are removed, new
     * ones are inserted at the end or in sorted position, and buffered additions are applied.
     */
    private void checkForMembershipChange() {

        /* Must show the open/close button (if not already) */
        showOpenCloseButton();

        /* Never loaded? do nothing, otherwise fetch children info */
        if (_loadState == STATE_INITIAL) {
            return;
        }
        ((Container) _n).contents(0L, Long.MAX_VALUE, new TreeNodeContentsHandler() {
            @Override
            public void loaded(long start, long end, long total, List<Node> contents) {

                /* Remove loading indicator */
                if (_loading != null) {
                    _loading.remove();
                    _loading = null;
                }

                /* Is it empty? */
                if (contents == null || contents.isEmpty()) {

                    /* Remove all the existing children */
                    removeAllChildren();

                    /* Take stock and bail */
                    hideOpenCloseButton();

                } else {
                    List<Node> existing;

                    /* See which ones need to go */
                    existing = children();
                    if (existing != null) {
                        for (Node n : existing) {
                            // Compared by object() through contains, not by Node.equals.
                            if (!contains(contents, n)) {
                                removeChild(n);
                            }
                        }
                    }

                    /* See which new ones to add */
                    for (Node n : contents) {

                        /* Was this node removed while loading? */
                        if (_rns != null && _rns.contains(n)) {
                            continue;
                        }

                        /* See if it exists already */
                        if (containsSubNode(n)) {
                            continue;
                        }

                        /* Add */
                        insertChild(n, -1);
                    }
                    _rns = null;

                    /* Append node additions */
                    if (_ans != null) {
                        for (Node n : _ans) {

                            /* Skip it if it is already in the listing */
                            if (contents.contains(n)) {
                                continue;
                            }
                            insertChild(n, -1);
                        }
                        _ans = null;
                    }

                    /* Adjust for number of visible children */
                    _t.adjustForViewSize();
                }
            }
        });
    }

    /**
     * Compares nodes by object() rather than by Node.equals; a null collection contains nothing.
     */
    private static boolean contains(Collection<Node> ns, Node n) {
        if (ns == null) {
            return false;
        }
        for (Node nn : ns) {
            if (ObjectUtil.equals(nn.object(), n.object())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops all child rows and clears the open flag so open() does not return early and instead
     * performs a fresh fetch.
     */
    public void reopen() {
        removeAllChildren();
        _open = false;
        _loadState = STATE_INITIAL;
        open();
    }

    /**
     * Blanks and disables the image, closes the node and resets the load state, so a later open
     * fetches again.
     */
    private void hideOpenCloseButton() {
        if (!_openCloseShown) {
            return;
        }
        _oci.setEnabledImage(Image.BLANK.path());
        _oci.setEnabled(false);
        close();
        _loadState = STATE_INITIAL;
        _openCloseShown = false;
    }

    /**
     * Re-enables the image and picks the picture from the current open state: NODE_CLOSE when
     * open, NODE_OPEN when closed.
     */
    private void showOpenCloseButton() {
        if (_openCloseShown) {
            return;
        }
        _oci.setEnabled(true);
        if (isOpen()) {
            _oci.setEnabledImage(NODE_CLOSE);
        } else {
            _oci.setEnabledImage(NODE_OPEN);
        }
        _openCloseShown = true;
    }

    /**
     * Walks rows after the parent, considering only its direct children, or root-level nodes when
     * the parent is null. It ends at an exact match, which inserts nothing, or when it inserts.
     * Unlike the counting visitors, rows of other nodes are passed over rather than ending the
     * walk.
     */
    protected static class LocateAndInsert implements TableRowVisitor {

        private TreeGUI _t;
        private TreeNodeGUI _pn;
        private Node _n;
        private int _nb;
        private int _indent;

        public LocateAndInsert(TreeGUI t, TreeNodeGUI pn, Node n, int nbChildren, int indent) {
            _t = t;
            _pn = pn;
            _n = n;
            _nb = nbChildren;
            _indent = indent;
        }

        @Override
        public boolean visit(int r, Row row) {

            /* Not one of ours? */
            if (row.data() == null) {
                return true;
            }

            /* Identify the node */
            TreeNodeGUI ng = (TreeNodeGUI) row.data();
            Node n = null;

            /* A direct sub-node? */
            if (_pn == null) {
                if (ng.parent() != null) {
                    return true;
                }
                n = ng.node();
            } else {
                if (ng.parent() == null) {
                    return true;
                } else if (ng.parent().equals(_pn)) {
                    n = ng.node();
                }
            }

            /* Not a valid candidate? */
            if (n == null) {
                return true;
            }

            /* Exact match? */
            if (n.equals(_n)) {
                return false;
            }

            /* Is the list sorted alphabetically? */
            boolean sorted = _pn == null ? _t.tree().root().sorted() : ((Container) _pn.node()).sorted();

            // Sorted containers insert before the first child whose name compares greater, using
            // String.compareTo: adding "a" when "b" is met puts "a" above "b".
            if (sorted && n.name().compareTo(_n.name()) > 0) {
                Row nr = _t.row(r);
                new TreeNodeGUI(_t, _pn, nr, true, _indent, _n);
                return false;
            } else if (--_nb <= 0) {

                /* Before or after? */
                boolean before = (_nb < 0);

                /* If we are not looking before */
                Row nr = _t.row(r);
                if (!before) {

                    /* And the node is open */
                    int nc = ng.nbOfReachableChildren();
                    if (nc > 0) {
                        nr = _t.row(r + nc);
                    }
                }

                /* Add an entry before the right node */
                new TreeNodeGUI(_t, _pn, nr, before, _indent, _n);
                return false;
            }

            /* Continue */
            return true;
        }
    }

    /**
     * Children are shown (or the reference added) if the element is part of a child node.
     */
    private void insertChild(Node n, int idx) {

        /* If we have never ever been opened, we can always ignore */
        if (_loadState == STATE_INITIAL) {
            Container cn = (Container) _n;
            if (!cn.hasChildren().no()) {
                showOpenCloseButton();
            }
            return;

        } else if (_loadState == STATE_LOADING) {

            /* Append to the "added children" list */
            if (_ans == null) {
                _ans = new ArrayList<Node>();
            }
            _ans.add(n);
            if (_rns != null) {
                _rns.remove(n);
            }
            return;
        }

        /* Do we show? */
        if (isOpen()) {
            if (_nbChildren == 0) {
                // The first child is appended through createRow; later ones are placed by
                // LocateAndInsert.
                new TreeNodeGUI(_t, this, _indent + INDENT, n);
            } else {

                /* Insert at the correct location (or at the end) */
                int nbc = idx == -1 ? _nbChildren : idx;
                _r.visitAfter(new LocateAndInsert(_t, this, n, nbc, _indent + INDENT));
            }
            _nbChildren++;

            /* Was it the first child? */
            if (_nbChildren == 1) {
                showOpenCloseButton();

                /* Should it be visible as well? */
                if (isOpen()) {
                    setChildrenVisible(true);
                }

            }

        }

        /* Inserting a child guarantees existence */
        showOpenCloseButton();

        /*
         * Dispatch the 'added' event (with the current node as a parent)
         */
        _t.added(this, n);
    }

    /**
     * Finds a direct child matching by type and path, then removes its row and subtree. It stops
     * at a row without data, on a match, or after checking the given number of children; with 3
     * children and no match the third miss ends it.
     */
    protected static class LocateAndRemove implements TableRowVisitor {
        private TreeNodeGUI _pn;
        private Node _n;
        private int _nb;
        private boolean _found;

        public LocateAndRemove(TreeNodeGUI pn, Node n, int nbOfChildren) {
            _pn = pn;
            _n = n;
            _nb = nbOfChildren;
            _found = false;
        }

        public boolean found() {
            return _found;
        }

        @Override
        public boolean visit(int r, Row row) {

            /* Not one of ours? */
            if (row.data() == null) {
                return false;
            }

            /* Identify the node */
            TreeNodeGUI ng = (TreeNodeGUI) row.data();
            Node n = null;

            /* A direct sub-node? */
            if (_pn == null) {
                if (ng.parent() != null) {
                    return true;
                }
                n = ng.node();
            } else {
                if (ng.parent() == null) {
                    return true;
                } else if (ng.parent().equals(_pn)) {
                    n = ng.node();
                }
            }

            /* Not a valid candidate? */
            if (n == null) {
                return true;
            }

            /* A match? */
            if (n.type().equals(_n.type()) && n.path().equals(_n.path())) {
                ng.remove();
                _found = true;
                return false;
            }

            /* Still some to go? */
            else if (--_nb == 0) {
                return false;
            }

            /* Continue */
            return true;
        }
    }

    /**
     * Removed when the reference is removed from its container.
     */
    private void removeChild(Node n) {

        /* If we have never ever been opened, we can always ignore */
        if (_loadState == STATE_INITIAL) {
            Container cn = (Container) _n;
            if (cn.hasChildren().no()) {
                hideOpenCloseButton();
            }
            return;

        } else if (_loadState == STATE_LOADING) {

            /* Append to the "removed children" list */
            if (_rns == null) {
                _rns = new ArrayList<Node>();
            }
            _rns.add(n);
            if (_ans != null) {
                _ans.remove(n);
            }
            return;
        }

        /* Locate node */
        LocateAndRemove lar = new LocateAndRemove(this, n, _nbChildren);
        _r.visitAfter(lar);

        /* If found, one less child */
        if (lar.found()) {
            _nbChildren--;
            if (_nbChildren == 0) {
                hideOpenCloseButton();
            }
            // _lastRow may refer to the row just removed, so it is cleared and the next createRow
            // starts from this node's own row.
            _lastRow = null;

            _t.removed(n);
        } else if (_n instanceof Container) {
            Container cn = (Container) _n;
            if (cn.hasChildren().no()) {
                hideOpenCloseButton();
            }
        }
    }

    /**
     * Collects every node row after the parent, descendants included. It stops at a row without
     * data or at the last direct child, so that child's descendants are not collected.
     */
    private static class FindChildren implements TableRowVisitor {

        private TreeNodeGUI _pn;
        private List<TreeNodeGUI> _children;
        private int _nb;

        public FindChildren(TreeNodeGUI pn) {
            _pn = pn;
            _nb = pn.nbOfChildren();
            _children = new ArrayList<TreeNodeGUI>(_nb);
        }

        public List<TreeNodeGUI> children() {
            return _children;
        }

        @Override
        public boolean visit(int r, Row row) {

            /* Not one of ours? */
            if (row.data() == null) {
                return false;
            }

            /* Identify the node */
            TreeNodeGUI ng = (TreeNodeGUI) row.data();
            _children.add(ng);

            /* A direct sub-node? */
            if (ng.parent().equals(_pn)) {
                _nb--;
                if (_nb == 0) {
                    return false;
                }
            }

            /* Continue */
            return true;
        }
    }

    /**
     * Returns null when the node has no child rows.
     */
    public List<Node> children() {
        if (_nbChildren <= 0) {
            return null;
        }
        FindChildren fc = new FindChildren(this);
        _r.visitAfter(fc);
        return Transform.transform(fc.children(), new Transformer<TreeNodeGUI, Node>() {
            @Override
            protected Node doTransform(TreeNodeGUI ng) throws Throwable {
                // Only direct children; FindChildren also collects their descendants.
                return ng.parent() == TreeNodeGUI.this ? ng.node() : null;
            }
        });
    }

    /**
     * Each direct child removes its own subtree first, then this node's listeners and row go. The
     * parent's child count is left to removeChild or removeAllChildren.
     */
    private void remove() {

        /* Remove all children if any */
        if (_nbChildren > 0) {
            FindChildren fc = new FindChildren(this);
            _r.visitAfter(fc);
            for (TreeNodeGUI cn : fc.children()) {
                // Each child's own remove() takes its subtree.
                if (cn.parent() == this) {
                    cn.remove();
                }
            }
        }

        /* Discard the node's listener */
        discard();

        /* Finally, remove this row */
        _r.remove();
    }

    /**
     * A node not yet loaded is only marked closed; an outstanding fetch still completes and builds
     * the rows hidden.
     */
    public void close() {
        if (!isOpen()) {
            return;
        }
        _oci.setEnabledImage(NODE_OPEN);
        setClosedIcon();

        /* Remove any loading indicator */
        if (_loading != null) {
            _loading.remove();
            _loading = null;
        }

        /* Do we have children? */
        if (_loadState != STATE_LOADED) {
            _open = false;
            return;
        }

        /* If we have a subscription, we don't close but hide children */
        if (_subscriptionKey == null || _t.reloadOnOpen()) {
            removeAllChildren();
        } else {
            // Hiding happens before _open is cleared, because setChildrenVisible does nothing on a
            // closed node.
            setChildrenVisible(false);
        }

        /* Close */
        _open = false;

        /* Close event */
        _t.closed(this);

        /* Are we to load on open? */
        if (_t.reloadOnOpen()) {
            _loadState = STATE_INITIAL;
        }
    }

    /**
     * Removes each direct child's subtree, then resets the count, the load state and the chained
     * row, so the next open fetches again.
     */
    private void removeAllChildren() {
        if (_nbChildren == 0) {
            return;
        }
        FindChildren fc = new FindChildren(this);
        _r.visitAfter(fc);
        for (TreeNodeGUI cn : fc.children()) {
            if (cn.parent() == this) {
                cn.remove();
            }
        }
        _nbChildren = 0;
        _loadState = STATE_INITIAL;
        _lastRow = null;
    }

    /**
     * Hover is ignored on a selected row so the rollover style does not override the selection
     * style.
     */
    public void setHover(boolean hover) {
        if (_selected) {
            return;
        }
        if (hover) {
            ThemeRegistry.current().listRollover().applyTo(_r);
        } else {
            ThemeRegistry.current().listRollover().revokeFrom(_r);
        }
    }

    public BaseWidget dropWidget() {
        return (BaseWidget) entryIdWidget();
    }

    /**
     * Index 0 of the container is the open/close image. Index 1 is the label when there is no
     * icon; with an icon it is the icon panel, and the label is at index 2.
     */
    private Widget entryIdWidget() {
        Cell cell = _r.cell(0);
        Widget w = cell.widget();
        if (w instanceof HorizontalPanel) {
            HorizontalPanel hp = (HorizontalPanel) w;
            Widget sw = hp.widget(1);
            if (sw instanceof Label) {
                return sw;
            }
            return hp.widget(2);
        }
        return w;
    }

    /**
     * Sets the visibility of direct children, each one descending only if it is itself open, so
     * children of a closed child stay hidden. It ends after the last direct child.
     */
    private static class SetRowVisibility implements TableRowVisitor {

        private TreeNodeGUI _pn;
        private boolean _visible;
        private int _nb;

        public SetRowVisibility(TreeNodeGUI pn, boolean visible) {
            _pn = pn;
            _visible = visible;
            _nb = pn.nbOfChildren();
        }

        @Override
        public boolean visit(int r, Row row) {

            /* Not one of ours? then it is a separator */
            if (row.data() == null) {
                row.setVisible(_visible);
                if (_visible) {
                    // Visible rows get the 22-pixel height back; hidden ones collapse to 0.
                    row.setHeight(ROW_HEIGHT);
                } else {
                    row.setHeight(0);
                }
                return false;
            }

            /* Identify the node and hide if a direct child */
            TreeNodeGUI ng = (TreeNodeGUI) row.data();
            if (ng.parent().equals(_pn)) {
                ng.setVisible(_visible, ng.isOpen());
                _nb--;
                if (_nb == 0) {
                    return false;
                }
            }

            /* Continue */
            return true;
        }
    }

    /**
     * Does nothing unless the node is open, loaded and has child rows; afterwards the tree
     * recomputes its view for the changed row count.
     */
    private void setChildrenVisible(boolean visible) {

        /* Not open thus nothing visible anyway? */
        if (!_open) {
            return;
        }

        /* Not loaded so nothing visible */
        if (_loadState != STATE_LOADED) {
            return;
        }

        /* Nothing to do? */
        if (_nbChildren == 0) {
            return;
        }

        /*
         * Go through them, sending them off to set visible.
         */
        _r.visitAfter(new SetRowVisibility(this, visible));

        /* Adjust for the new number of visible nodes */
        _t.adjustForViewSize();
    }

    public boolean visible() {
        return _visible;
    }

    public void setVisible(boolean visible) {
        setVisible(visible, true);
    }

    /**
     * Hides or shows both the widget and the row and collapses the row height; nothing happens if
     * the state is unchanged. A hidden node loses its selection.
     */
    protected void setVisible(boolean visible, boolean descend) {

        /* What will it be like? */
        if (_visible == visible) {
            return;
        }

        /* Hide/Display the widget */
        Widget w = _r.cell(0).widget();
        w.setVisible(visible);

        /* Hide/Display the row */
        _r.setVisible(visible);

        /* "Remember" state of visibility */
        _visible = visible;

        /* Adjust height */
        if (visible) {
            _r.setHeight(ROW_HEIGHT);
        } else {
            _r.setHeight(0);
        }

        /* If selected, deselect (without notification) */
        if (_selected) {
            _t.deselectNode(this, true);
            _selected = false;
        }

        /* Do we descend? */
        if (descend) {
            // Showing descends only into an open node; hiding always descends.
            if (visible) {
                if (isOpen()) {
                    setChildrenVisible(true);
                }
            } else {
                setChildrenVisible(false);
            }
        }
    }

    /**
     * Returns true whenever open() was called, even if open() made no change, for example for a
     * container that reports no children.
     */
    public boolean toggleOpenClose() {
        if (isOpen()) {
            close();
            return false;
        } else {
            open();
            return true;
        }
    }

    /**
     * Null for rows without data, such as the loading indicator.
     */
    protected static TreeNodeGUI node(Row row) {
        return (TreeNodeGUI) row.data();
    }

    public boolean selected() {
        return _selected;
    }

    /**
     * Records the flag and applies or revokes the current theme's selection style on the row.
     */
    public void setSelected(boolean selected) {
        _selected = selected;
        if (selected) {
            ThemeRegistry.current().listSelect().applyTo(_r);
        } else {
            ThemeRegistry.current().listSelect().revokeFrom(_r);
        }
    }

    public void setLabelStyle(Style s) {
        _label.setStyle(s);
    }

    /**
     * Removes the previously added adornment widgets and keeps a copy of the new list. Spacing is
     * 4 with no adornments and 2 once any are added.
     */
    public void setAdornments(List<BaseWidget> adornments) {

        /* If there are some, clear them */
        if (_adorns != null) {
            for (BaseWidget aw : _adorns) {
                _ng.remove(aw);
            }
        }

        /* Set new adornments (or none) */
        _adorns = adornments == null ? null : new ArrayList<BaseWidget>(adornments);

        /* Add back */
        _ng.setSpacing(4);
        if (_adorns != null) {
            for (BaseWidget aw : _adorns) {
                _ng.add(aw);
                _ng.setSpacing(2);
            }
        }
    }

    /**
     * Unregisters the adornment listener, discards the node and drops the subscription; remove()
     * calls this for each removed row.
     */
    public void discard() {
        if (_acl != null) {
            ((HasDynamicAdornments) _n).removeAdornmentChangeListener(_acl);
            _acl = null;
        }
        node().discard();
        unsubscribe();
    }

    private void unsubscribe() {
        if (_subscriptionKey != null) {
            node().unsubscribe(_subscriptionKey);
            _subscriptionKey = null;
        }
    }

    /**
     * Only renews an existing subscription, so a node already unsubscribed stays unsubscribed.
     */
    private void resubscribeToChanges() {
        if (_subscriptionKey != null) {
            unsubscribe();
            subscribeToChanges();
        }
    }

    protected interface OpenListener {
        public void opened();
    }
}
