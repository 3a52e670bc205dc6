package arc.gui.gwt.object;

import arc.gui.gwt.widget.ContainerWidget;
import arc.gui.image.ImageWidgetRegistry;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.client.util.Fuzzy;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;
import arc.mf.object.tree.Tree;
import arc.mf.object.tree.TreeNodeContentsHandler;
import arc.mf.object.tree.TreeNodeDescriptionHandler;

import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TreeItem;

import java.util.List;

/**
 * Shows a tree of objects, from its root, loading a container's members when it is opened. Clicks,
 * selections, deselections and added members are passed to the selection handler, node events to
 * the event handler.
 */
public class ObjectNavigator extends ContainerWidget {

    public enum DisplayOn {
        /** The handler is told of selections only. */
        SELECT,
        /** The handler is also told of each click. */
        CLICK_OR_SELECT
    }

    private static final String LOADING = "Loading...";

    private Container _root;
    private ObjectNavigatorSelectionHandler _sh;
    private ObjectEventHandler _eh;
    private com.google.gwt.user.client.ui.Tree _tree;
    private boolean _showRoot = true;
    private boolean _showToolTip;
    private boolean _contextMenu = true;
    private DisplayOn _displayOn = DisplayOn.SELECT;
    private TreeItem _selected;
    private Object _toOpen;

    public ObjectNavigator(Tree tree, ObjectNavigatorSelectionHandler sh, ObjectEventHandler eh) {
        _root = tree.root();
        _sh = sh;
        _eh = eh;
        _tree = new com.google.gwt.user.client.ui.Tree();
        _tree.addOpenHandler(new OpenHandler<TreeItem>() {
            @Override
            public void onOpen(OpenEvent<TreeItem> e) {
                TreeItem ti = e.getTarget();
                if (ti.getChildCount() == 1 && ti.getChild(0).getUserObject() == null)
                    load(ti, (Container) ti.getUserObject());
            }
        });
        _tree.addSelectionHandler(new SelectionHandler<TreeItem>() {
            @Override
            public void onSelection(SelectionEvent<TreeItem> e) {
                selected(e.getSelectedItem());
            }
        });
        addDomHandler(new ContextMenuHandler() {
            @Override
            public void onContextMenu(ContextMenuEvent e) {
                if (!_contextMenu)
                    e.preventDefault();
            }
        }, ContextMenuEvent.getType());
        initWidget(_tree);
        build();
    }

    public void setShowToolTip(boolean show) {
        _showToolTip = show;
        build();
    }

    /**
     * Without the root, its members are the top-level items.
     */
    public void setShowRoot(boolean show) {
        _showRoot = show;
        build();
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
        for (int i = 0; i < _tree.getItemCount(); i++)
            openIn(_tree.getItem(i));
    }

    private void openIn(TreeItem ti) {
        Node n = (Node) ti.getUserObject();
        if (_toOpen == null || n == null)
            return;
        if (_toOpen.equals(n.object())) {
            _toOpen = null;
            ti.setState(true);
            return;
        }
        for (int i = 0; i < ti.getChildCount(); i++)
            openIn(ti.getChild(i));
    }

    private void build() {
        _tree.removeItems();
        _selected = null;
        if (_showRoot)
            _tree.addItem(item(_root));
        else
            load(null, _root);
    }

    private TreeItem item(final Node n) {
        HorizontalPanel hp = new HorizontalPanel();
        if (n.icon() != null)
            hp.add(ImageWidgetRegistry.create(n.icon()));
        final Label l = new Label(n.name());
        hp.add(l);
        if (_showToolTip) {
            n.description(new TreeNodeDescriptionHandler() {
                @Override
                public void description(String html) {
                    l.setTitle(html);
                }
            });
        }
        TreeItem ti = new TreeItem(hp);
        ti.setUserObject(n);
        if (n instanceof Container && ((Container) n).hasChildren() != Fuzzy.NO)
            ti.addItem(new Label(LOADING));
        return ti;
    }

    /**
     * Loads c's members under ti, or at the top level for a null ti, and follows their changes.
     */
    private void load(final TreeItem ti, final Container c) {
        c.contents(0, Long.MAX_VALUE, new TreeNodeContentsHandler() {
            @Override
            public void loaded(long start, long end, long total, List<Node> nodes) {
                if (ti != null)
                    ti.removeItems();
                if (nodes == null)
                    return;
                for (Node n : nodes) {
                    TreeItem ci = item(n);
                    if (ti == null)
                        _tree.addItem(ci);
                    else
                        ti.addItem(ci);
                    openIn(ci);
                }
            }
        });
        c.subscribe(DynamicBoolean.FALSE, new NodeListener() {
            @Override
            public void added(Node parent, Node n, int idx) {
                TreeItem ci = item(n);
                if (ti == null)
                    _tree.insertItem(Math.min(idx, _tree.getItemCount()), ci);
                else
                    ti.insertItem(Math.min(idx, ti.getChildCount()), ci);
                _sh.addedObject(parent, n.object(), false);
                _eh.added(n.object());
            }

            @Override
            public void removed(Node parent, Node n) {
                int count = ti == null ? _tree.getItemCount() : ti.getChildCount();
                for (int i = 0; i < count; i++) {
                    TreeItem ci = ti == null ? _tree.getItem(i) : ti.getChild(i);
                    if (ci.getUserObject() == n) {
                        ci.remove();
                        break;
                    }
                }
                _eh.removed(n.object());
            }

            @Override
            public void modified(Node n) {
                _eh.modified(n.object());
            }

            @Override
            public void changeInMembers(Node n) {
                _eh.changeInMembers(n.object());
                load(ti, c);
            }
        });
    }

    private Node parent(TreeItem ti) {
        return ti.getParentItem() == null ? (_showRoot ? null : _root) : (Node) ti.getParentItem().getUserObject();
    }

    private void selected(TreeItem ti) {
        Node n = (Node) ti.getUserObject();
        if (n == null)
            return;
        boolean isRoot = n == _root;
        if (_displayOn == DisplayOn.CLICK_OR_SELECT)
            _sh.clickedObject(parent(ti), n.object(), isRoot);
        if (ti == _selected)
            return;
        if (_selected != null)
            _sh.deselectedObject(parent(_selected), ((Node) _selected.getUserObject()).object());
        _selected = ti;
        _sh.selectedObject(parent(ti), n.object(), isRoot);
    }
}
