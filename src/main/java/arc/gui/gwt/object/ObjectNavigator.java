package arc.gui.gwt.object;

import arc.gui.gwt.widget.ContainerWidget;
import arc.gui.gwt.widget.table.Table.Row;
import arc.gui.gwt.widget.table.TableRowVisitor;
import arc.gui.gwt.widget.tree.TreeGUI;
import arc.gui.gwt.widget.tree.TreeNodeGUI;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.Tree;
import arc.mf.object.tree.TreeNodeDescriptionHandler;

import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;

/**
 * Shows a tree of objects through the project's tree rows, from its root or, with the root hidden,
 * from the root's members. Clicks, selections, deselections and added members are passed to the
 * selection handler, node events to the event handler.
 */
public class ObjectNavigator extends ContainerWidget {

    public enum DisplayOn {
        /** The handler is told of selections only. */
        SELECT,
        /** The handler is also told of each click. */
        CLICK_OR_SELECT
    }

    private Tree _tree;
    private ObjectNavigatorSelectionHandler _sh;
    private ObjectEventHandler _eh;
    private Rows _tg;
    private boolean _showRoot = true;
    private boolean _showToolTip;
    private boolean _contextMenu = true;
    private DisplayOn _displayOn = DisplayOn.SELECT;
    private Object _toOpen;

    public ObjectNavigator(Tree tree, ObjectNavigatorSelectionHandler sh, ObjectEventHandler eh) {
        _tree = tree;
        _sh = sh;
        _eh = eh;
        _tg = new Rows(tree);
        addDomHandler(new ContextMenuHandler() {
            @Override
            public void onContextMenu(ContextMenuEvent e) {
                if (!_contextMenu)
                    e.preventDefault();
            }
        }, ContextMenuEvent.getType());
        initWidget(_tg);
    }

    /**
     * The tree rows, telling the handlers.
     */
    private class Rows extends TreeGUI {

        Rows(Tree tree) {
            super(tree);
        }

        @Override
        protected void mouseOver(final TreeNodeGUI n) {
            super.mouseOver(n);
            if (_showToolTip && n.dropWidget().getTitle().isEmpty()) {
                n.description(new TreeNodeDescriptionHandler() {
                    @Override
                    public void description(String html) {
                        n.dropWidget().setToolTip(html);
                    }
                });
            }
        }

        @Override
        protected void clicked(TreeNodeGUI n) {
            if (_displayOn == DisplayOn.CLICK_OR_SELECT)
                _sh.clickedObject(parent(n), n.node().object(), isRoot(n));
        }

        @Override
        protected void selected(TreeNodeGUI n) {
            _sh.selectedObject(parent(n), n.node().object(), isRoot(n));
        }

        @Override
        protected void deselected(TreeNodeGUI n) {
            _sh.deselectedObject(parent(n), n.node().object());
        }

        @Override
        protected void opened(TreeNodeGUI n) {
            openPending();
        }

        @Override
        protected void changeInMembers(TreeNodeGUI n) {
            _eh.changeInMembers(n.node().object());
        }

        @Override
        protected void added(TreeNodeGUI parent, Node n) {
            _sh.addedObject(parent == null ? _tree.root() : parent.node(), n.object(), false);
            _eh.added(n.object());
            openPending();
        }

        @Override
        protected void removed(Node n) {
            _eh.removed(n.object());
        }

        void openPending() {
            if (_toOpen == null)
                return;
            visitRows(new TableRowVisitor() {
                @Override
                public boolean visit(int r, Row row) {
                    TreeNodeGUI n = (TreeNodeGUI) row.data();
                    if (n != null && _toOpen.equals(n.node().object())) {
                        _toOpen = null;
                        n.open();
                        return false;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * With tooltips on, a row's tooltip is its node's description.
     */
    public void setShowToolTip(boolean show) {
        _showToolTip = show;
    }

    /**
     * Without the root, its members are the top-level rows.
     */
    public void setShowRoot(boolean show) {
        _showRoot = show;
        _tg.setShowRoot(show);
    }

    /**
     * When disabled, the browser's context menu does not show over the tree.
     */
    public void setContextMenuEnabled(boolean enabled) {
        _contextMenu = enabled;
    }

    public void setDisplayObjectOn(DisplayOn d) {
        _displayOn = d;
    }

    /**
     * Opens the node whose object equals o, now or once it has been loaded.
     */
    public void open(Object o) {
        _toOpen = o;
        _tg.openPending();
    }

    private boolean isRoot(TreeNodeGUI n) {
        return n.node() == _tree.root();
    }

    /**
     * The parent node; a top-level row's is the hidden root, or none when the root is shown.
     */
    private Node parent(TreeNodeGUI n) {
        return n.parent() == null ? (_showRoot ? null : _tree.root()) : n.parent().node();
    }
}
