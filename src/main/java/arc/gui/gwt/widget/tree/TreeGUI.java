package arc.gui.gwt.widget.tree;

import arc.gui.gwt.style.Style;
import arc.gui.gwt.widget.ContainerWidget;
import arc.gui.gwt.widget.scroll.ScrollPanel;
import arc.gui.gwt.widget.table.Table;
import arc.gui.gwt.widget.table.Table.Row;
import arc.gui.gwt.widget.table.TableRowVisitor;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;
import arc.mf.object.tree.Tree;
import arc.mf.object.tree.TreeNodeContentsHandler;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;

import java.util.List;

/**
 * The tree widget: a table in a scroll panel, one row per shown node, made by the TreeNodeGUIs.
 * The rows are made from the tree's root when the widget is first attached. With the root hidden,
 * the root's members are the parentless rows, and the root's added and removed events are applied
 * here. A click selects a row's node; the hooks let subclasses tell others.
 */
public class TreeGUI extends ContainerWidget {

    private Tree _tree;
    private Table _t;
    private ScrollPanel _sp;
    private Style _labelStyle;
    private boolean _reloadOnOpen;
    private boolean _showRoot;
    private boolean _built;
    private TreeNodeGUI _selected;
    private Object _rootKey;

    public TreeGUI(Tree tree) {
        _tree = tree;
        _showRoot = true;
        _t = new Table();
        _t.setWidth100();
        _sp = new ScrollPanel(_t);
        initWidget(_sp);
        _t.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                TreeNodeGUI ng = nodeFor(event.getNativeEvent().getEventTarget());
                if (ng != null) {
                    clicked(ng);
                    select(ng);
                }
            }
        }, false);
        _t.addMouseOverHandler(new MouseOverHandler() {
            @Override
            public void onMouseOver(MouseOverEvent event) {
                TreeNodeGUI ng = nodeFor(event.getNativeEvent().getEventTarget());
                if (ng != null) {
                    mouseOver(ng);
                }
            }
        });
        _t.addMouseOutHandler(new MouseOutHandler() {
            @Override
            public void onMouseOut(MouseOutEvent event) {
                TreeNodeGUI ng = nodeFor(event.getNativeEvent().getEventTarget());
                if (ng != null) {
                    ng.setHover(false);
                }
            }
        });
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        if (!_built) {
            build();
        }
    }

    public Tree tree() {
        return _tree;
    }

    /**
     * Without the root, its members are the parentless rows. Rows already made are made again.
     */
    public void setShowRoot(boolean show) {
        _showRoot = show;
        if (_built) {
            build();
        }
    }

    public boolean reloadOnOpen() {
        return _reloadOnOpen;
    }

    /**
     * Closing a node then removes its child rows, and the next open fetches them again.
     */
    public void setReloadOnOpen(boolean reload) {
        _reloadOnOpen = reload;
    }

    /**
     * The style of the labels of rows made afterwards; null means none.
     */
    public Style labelStyle() {
        return _labelStyle;
    }

    public void setLabelStyle(Style s) {
        _labelStyle = s;
    }

    public TreeNodeGUI selectedNode() {
        return _selected;
    }

    public Row addRow() {
        return _t.addRow();
    }

    public Row row(int index) {
        return _t.row(index);
    }

    /**
     * Lays the scroll view out again for the rows shown.
     */
    public void adjustForViewSize() {
        _sp.computeViewSize();
    }

    private void build() {
        discardRows();
        _built = true;
        final arc.mf.object.tree.Container root = _tree.root();
        if (_showRoot) {
            new TreeNodeGUI(this, null, 0, root);
            return;
        }
        root.contents(0, Long.MAX_VALUE, new TreeNodeContentsHandler() {
            @Override
            public void loaded(long start, long end, long total, List<Node> nodes) {
                if (nodes != null) {
                    for (Node n : nodes) {
                        new TreeNodeGUI(TreeGUI.this, null, 0, n);
                    }
                    adjustForViewSize();
                }
                opened(null);
            }
        });
        _rootKey = root.subscribe(DynamicBoolean.TRUE, new NodeListener() {
            @Override
            public void added(Node pn, Node n, int idx) {
                int nb = nbOfTopRows();
                if (nb == 0) {
                    new TreeNodeGUI(TreeGUI.this, null, 0, n);
                } else {
                    visitRows(new TreeNodeGUI.LocateAndInsert(TreeGUI.this, null, n, idx == -1 ? nb : idx, 0));
                }
                adjustForViewSize();
                TreeGUI.this.added(null, n);
            }

            @Override
            public void removed(Node pn, Node n) {
                TreeNodeGUI.LocateAndRemove lar = new TreeNodeGUI.LocateAndRemove(null, n, nbOfTopRows());
                visitRows(lar);
                if (lar.found()) {
                    adjustForViewSize();
                    TreeGUI.this.removed(n);
                }
            }

            @Override
            public void modified(Node n) {
            }

            @Override
            public void changeInMembers(Node n) {
                build();
            }
        });
    }

    /**
     * Visits the rows in table order, from the first, until the visitor returns false.
     */
    protected void visitRows(TableRowVisitor v) {
        for (int i = 0; i < _t.rowCount(); i++) {
            if (!v.visit(i, _t.row(i))) {
                return;
            }
        }
    }

    private int nbOfTopRows() {
        int nb = 0;
        for (int i = 0; i < _t.rowCount(); i++) {
            TreeNodeGUI ng = TreeNodeGUI.node(_t.row(i));
            if (ng != null && ng.parent() == null) {
                nb++;
            }
        }
        return nb;
    }

    /**
     * The node of the row holding the target element, or null.
     */
    private TreeNodeGUI nodeFor(EventTarget target) {
        if (target == null || !Element.is(target)) {
            return null;
        }
        for (Element e = Element.as(target); e != null; e = e.getParentElement()) {
            if (e.getTagName().equalsIgnoreCase("tr")) {
                for (int i = 0; i < _t.rowCount(); i++) {
                    if (_t.row(i).styleElement() == e) {
                        return TreeNodeGUI.node(_t.row(i));
                    }
                }
            }
        }
        return null;
    }

    private void select(TreeNodeGUI ng) {
        if (ng == _selected) {
            return;
        }
        TreeNodeGUI old = _selected;
        if (old != null) {
            old.setSelected(false);
            deselected(old);
        }
        _selected = ng;
        ng.setSelected(true);
        selected(ng);
    }

    /**
     * If n is the selected node, it is forgotten and loses the selected look. When silent, no one
     * is told.
     */
    public void deselectNode(TreeNodeGUI n, boolean silent) {
        if (n != _selected) {
            return;
        }
        _selected = null;
        n.setSelected(false);
        if (!silent) {
            deselected(n);
        }
    }

    /**
     * Discards every row's node and ends the subscription to a hidden root.
     */
    public void discard() {
        discardRows();
    }

    private void discardRows() {
        for (int i = 0; i < _t.rowCount(); i++) {
            TreeNodeGUI ng = TreeNodeGUI.node(_t.row(i));
            if (ng != null) {
                ng.discard();
            }
        }
        _t.clear();
        _selected = null;
        if (_rootKey != null) {
            _tree.root().unsubscribe(_rootKey);
            _rootKey = null;
        }
    }

    /**
     * The pointer is over n's row: it shows the hover look.
     */
    protected void mouseOver(TreeNodeGUI n) {
        n.setHover(true);
    }

    protected void clicked(TreeNodeGUI n) {
    }

    protected void selected(TreeNodeGUI n) {
    }

    protected void deselected(TreeNodeGUI n) {
    }

    /**
     * n's child rows are made or shown again; n is null once a hidden root's members are listed.
     */
    protected void opened(TreeNodeGUI n) {
    }

    protected void closed(TreeNodeGUI n) {
    }

    protected void changeInMembers(TreeNodeGUI n) {
    }

    /**
     * A node was added under parent; parent is null for a member of a hidden root.
     */
    protected void added(TreeNodeGUI parent, Node n) {
    }

    protected void removed(Node n) {
    }
}
