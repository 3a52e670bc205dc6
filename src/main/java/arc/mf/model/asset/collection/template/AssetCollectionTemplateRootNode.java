/*
 * The root of a collection's template layout tree. Every `contents` call sends an
 * `AssetNamespaceTransformTree` request for the asset and template. When the response arrives, it
 * rebuilds a tree of `AssetCollectionTemplateNode` objects from the response's `root/node`
 * elements and passes a range of the top-level nodes to the handler. Nothing is cached between
 * calls, and `add` and `remove` do nothing. The static icons are shared with the child nodes.
 */
package arc.mf.model.asset.collection.template;

import arc.gui.gwt.widget.BaseWidget;
import arc.gui.image.Image;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.client.util.Fuzzy;
import arc.mf.client.util.StringUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.namespace.NamespaceTransformTemplate;
import arc.mf.model.asset.namespace.messages.AssetNamespaceTransformTree;
import arc.mf.object.ObjectMessageResponse;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;
import arc.mf.object.tree.TreeNodeAddHandler;
import arc.mf.object.tree.TreeNodeContentsHandler;
import arc.mf.object.tree.TreeNodeDescriptionHandler;
import arc.mf.object.tree.TreeNodeRemoveHandler;

import java.util.ArrayList;
import java.util.List;

public class AssetCollectionTemplateRootNode implements Container{
    public static final Image ICON_OPEN = new Image("resources/apps/finder/folder-open.gif", 16, 16);
    public static final Image ICON_CLOSED = new Image("resources/apps/finder/folder.gif", 16, 16);
    /**
     * The name given to the temporary holder node. Its query is null, so it adds nothing to the
     * paths of the nodes beneath it.
     */
    protected static final String TEMPLATE_NOTES_ROOT = "root";

    private Asset _asset;
    private NamespaceTransformTemplate _template;

    public AssetCollectionTemplateRootNode(Asset asset, NamespaceTransformTemplate template) {
        _asset = asset;
        _template = template;
    }

    @Override
    public String type() {
        return null;
    }

    @Override
    public String name() {
        return _asset.name();
    }

    @Override
    public String path() {
        // The unfiltered collection query. Unlike the child nodes' base query, it has no trailing
        // space.
        return "asset in collection " + _asset.id() + "";
    }

    @Override
    public void description(TreeNodeDescriptionHandler dh) {
        dh.description(_asset.description());
    }

    @Override
    public Object object() {
    	return new LayoutNode(new AssetRef(_asset.id()),name(),path());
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
    }

    @Override
    public boolean sorted() {
        return true;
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
    public Fuzzy hasChildren() {
        // Always reported as YES, without asking the server.
        return Fuzzy.YES;
    }

    @Override
    public void contents(final long start, final long end, final TreeNodeContentsHandler ch) {
        // The reply is handled in the callback, so `ch` is invoked asynchronously, after
        // `contents` has returned.
        new AssetNamespaceTransformTree(_asset.id(), _template, true).send(new ObjectMessageResponse<XmlElement>() {
            @Override
            public void responded(XmlElement xe) {
                if (xe == null) {
                    ch.loaded(start, end, 0L, null);
                    return;
                }
                // Every node gets the template flag, so when a template is present each `path()`
                // uses the `function( ... )` form.
                AssetCollectionTemplateNode n = new AssetCollectionTemplateNode(new AssetRef(_asset.id()), TEMPLATE_NOTES_ROOT, null, null, _template != null);
                List<XmlElement> rootNodes = xe.elements("root/node");
                // Top-level elements are at level 0, which selects the first template path.
                int level = 0;
                if (rootNodes != null) {
                    for (XmlElement xn : rootNodes) {
                        recurseNodes(n, xn, _template, level);
                    }
                }
                // Counts only the top-level nodes, not their descendants.
                long total = 0L;
                List<Node> nodes = new ArrayList<>();
                if (n.nodes() != null) {
                    total = n.nodes().size();
                }

                // When there are no nodes, total is 0. If start <= 0 the handler then gets null;
                // otherwise it gets the empty list created above.
                if (start <= 0 && end >= total) {
                    nodes = n.nodes();
                } else if (n.nodes() != null) {
                    nodes = n.nodes().subList((int) start, (int) Math.min(end, total));
                }
                ch.loaded(start, end, total, nodes);
            }

            // Builds one node per element, depth first. The level selects the template path for
            // that depth, so nesting must not exceed the number of template paths. With path P at
            // that level and name x, the query is "P = 'x'"; without a template, the bare name is
            // used. Quotes in the name are escaped in both.
            private void recurseNodes(AssetCollectionTemplateNode n, XmlElement xe, NamespaceTransformTemplate template, int level) {
                AssetRef ar = new AssetRef(_asset.id());
                String value = xe.value("@name");
                String q = StringUtil.escapeSingleQuotes(value);
                if (template != null && template.paths() != null) {
                    q = template.paths().get(level) + " = '" + q + "'";
                }
                AssetCollectionTemplateNode node = new AssetCollectionTemplateNode(ar, value, n, q, template != null);
                List<XmlElement> nodes = xe.elements("node");
                if (nodes != null) {
                    // The level is raised once, before the loop, so all siblings at the next depth
                    // use the same template path.
                    level++;
                    for (XmlElement xn : xe.elements("node")) {
                        recurseNodes(node, xn, template, level);
                    }
                }
                // Each child is attached after its own subtree is built. Queries are still correct
                // because `path()` is computed later through parent links.
                n.add(node, null);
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
    public List<BaseWidget> adornments() {
        return null;
    }

	@Override
	public boolean membersAreNodes() {
		return false;
	}

}
