/*
 * Presents one local directory as a read-only tree container whose children are fetched on demand
 * from the agent's directory.list service. A null directory serves as the root: it has an empty
 * name and no path, and it lists without a path argument. Each requested page of the listing
 * becomes new LocalDirectoryNode children wrapping DTIDirectory values. Subscribe, add, remove and
 * discard do nothing, so a node neither changes nor notifies anyone after loading.
 */
package arc.mf.model.file.tree;

import arc.gui.gwt.widget.BaseWidget;
import arc.gui.image.Image;
import arc.mf.client.Output;
import arc.mf.client.dti.DTI;
import arc.mf.client.dti.file.DTIDirectory;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.client.util.Fuzzy;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;
import arc.mf.object.tree.TreeNodeAddHandler;
import arc.mf.object.tree.TreeNodeContentsHandler;
import arc.mf.object.tree.TreeNodeDescriptionHandler;
import arc.mf.object.tree.TreeNodeRemoveHandler;
import arc.mf.session.ServiceResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A local directory in a LocalDirectoryTree; the root node has no directory and lists the agent's
 * top directories.
 */
class LocalDirectoryNode implements Container {

    public static final Image ICON_OPEN = new Image("resources/apps/folders/folder-open.gif", 16, 16);
    public static final Image ICON_CLOSED = new Image("resources/apps/folders/folder.gif", 16, 16);
    public static final String TYPE = "local:directory";

    private DTIDirectory _dir;

    LocalDirectoryNode(DTIDirectory dir) {
        _dir = dir;
    }

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public Image icon() {
        return ICON_CLOSED;
    }

    @Override
    public Image openIcon() {
        return ICON_OPEN;
    }

    @Override
    public String name() {
        // The root has no directory, so it shows an empty name.
        return _dir == null ? "" : _dir.name();
    }

    @Override
    public String path() {
        // Null for the root, and description then hands null to its handler.
        return _dir == null ? null : _dir.path();
    }

    @Override
    public void description(TreeNodeDescriptionHandler h) {
        h.description(path());
    }

    @Override
    public List<BaseWidget> adornments() {
        return null;
    }

    @Override
    public Object object() {
        return _dir;
    }

    @Override
    public boolean readOnly() {
        return true;
    }

    @Override
    public Object subscribe(DynamicBoolean descend, NodeListener l) {
        // Returns no key; this node keeps no listeners, and unsubscribe does nothing.
        return null;
    }

    @Override
    public void unsubscribe(Object key) {
    }

    @Override
    public void discard() {
    }

    @Override
    public Fuzzy hasChildren() {
        // Not known until contents has asked the agent for the listing.
        return Fuzzy.UNKNOWN;
    }

    @Override
    public boolean sorted() {
        return false;
    }

    @Override
    public boolean membersAreNodes() {
        return false;
    }

    /**
     * Lists the subdirectories through the agent, and gives the page from start to end.
     */
    @Override
    public void contents(final long start, final long end, final TreeNodeContentsHandler h) {
        XmlStringWriter w = new XmlStringWriter("args");
        // Leaving out path for the root makes the agent list its top directories.
        if (_dir != null) {
            w.add("path", _dir.path());
        }
        DTI.execute("directory.list", w.document(), new ServiceResponseHandler() {
            @Override
            public void processResponse(XmlElement re, List<Output> outputs) throws Throwable {
                List<XmlElement> des = re.elements("directory");
                List<Node> nodes = new ArrayList<Node>();
                // The full listing is fetched each time, and only indices from start up to but not
                // including min(end, size) become nodes. For example, 12 directories with start 10
                // and end 20 yield nodes 10 and 11.
                for (int i = (int) start; des != null && i < Math.min(end, des.size()); i++) {
                    nodes.add(new LocalDirectoryNode(new DTIDirectory(des.get(i))));
                }
                // The total is the full directory count, so the caller can page. An empty page is
                // passed as null, not as an empty list.
                h.loaded(start, end, des == null ? 0 : des.size(), nodes.isEmpty() ? null : nodes);
            }
        });
    }

    @Override
    public void add(Node n, TreeNodeAddHandler h) {
    }

    @Override
    public void remove(Node n, TreeNodeRemoveHandler h) {
    }
}
