/*
 * Presents a definition Element as a container in an object tree and turns its child elements,
 * attributes and references into tree nodes when contents is asked for. When built with an asset
 * model entity, the element and its child elements and attributes are wrapped in entity versions,
 * and the entity is passed down to each child element node. add and remove map tree nodes back
 * onto the underlying Element and then tell the handler. subscribe relays element listener events
 * to a tree node listener until unsubscribe is called with the returned key.
 */
package arc.mf.xml.defn.tree;

import arc.gui.gwt.widget.BaseWidget;
import arc.gui.image.Image;
import arc.gui.util.HTMLUtil;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.client.util.Fuzzy;
import arc.mf.model.asset.model.AssetModelEntity;
import arc.mf.model.asset.model.tree.EntityAttribute;
import arc.mf.model.asset.model.tree.EntityElement;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;
import arc.mf.object.tree.TreeNodeAddHandler;
import arc.mf.object.tree.TreeNodeContentsHandler;
import arc.mf.object.tree.TreeNodeDescriptionHandler;
import arc.mf.object.tree.TreeNodeRemoveHandler;
import arc.mf.xml.defn.Attribute;
import arc.mf.xml.defn.Element;
import arc.mf.xml.defn.ElementListener;
import arc.mf.xml.defn.Reference;

import java.util.List;
import java.util.Vector;

public class ElementTreeNode implements Container {

    public static final Image ICON = new Image("resources/images/xml/element.png", 16, 16);
    public static final String TYPE = "document:element";

    private Element _e;

    private boolean _readOnly;
    
    /**
     * Null unless the three-argument constructor got an entity; contents checks it to decide
     * whether to wrap children.
     */
    private AssetModelEntity _entity;

    public ElementTreeNode(Element e, boolean readOnly) {
        _e = e;
        _readOnly = readOnly;
    }

    public ElementTreeNode(AssetModelEntity entity, Element e, boolean readOnly) {
        _entity = entity;
        // With an entity, _e holds an EntityElement around e, so element(), object(), equals and a
        // parent's add all see the wrapper rather than e.
        _e = entity == null ? e : new EntityElement(entity, e);
        _readOnly = readOnly;
    }

    /**
     * Equality goes by the wrapped element, so two tree nodes over the same element match whatever
     * their read-only flags.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ElementTreeNode) {
            ElementTreeNode en = (ElementTreeNode) o;
            return element().equals(en.element());
        }
        return false;
    }

    public Element element() {
        return _e;
    }

    /**
     * Children are listed as elements, then attributes, then references, and each takes this
     * node's read-only flag; references are never wrapped with the entity. When all three lists
     * are null, the handler gets an empty result with a null list.
     */
    public void contents(long start, long end, TreeNodeContentsHandler ch) {
        List<Element> eles = _e.elements();
        List<Attribute> attrs = _e.attributes();
        List<Reference> refs = _e.references();
        if (eles == null && attrs == null && refs == null) {
            ch.loaded(0l, 0l, 0, null);
            return;
        }

        int size = 0;
        if (eles != null) {
            size = size + eles.size();
        }
        if (attrs != null) {
            size = size + attrs.size();
        }
        if (refs != null) {
            size = size + refs.size();
        }

        List<Node> contents = new Vector<Node>(size);

        if (eles != null) {
            for (Element e : eles) {
                ElementTreeNode etn;
                if (_entity == null) {
                    etn = new ElementTreeNode(e, readOnly());
                } else {
                    etn = new ElementTreeNode(_entity, e, readOnly());
                }
                contents.add(etn);
            }
        }
        if (attrs != null) {
            for (Attribute attribute : attrs) {
                contents.add(new AttributeTreeNode(
                        _entity == null ? attribute : new EntityAttribute(_entity, attribute),
                        readOnly()));
            }
        }
        if (refs != null) {
            for (Reference reference : refs) {
                contents.add(new ReferenceTreeNode(reference, readOnly()));
            }
        }
        long total = contents.size();
        // The end index is inclusive. For example, start 2 and end 4 over 10 children return three
        // nodes with total 10. An end at or beyond the last index stops there, so start 0 then
        // returns the whole list.
        if (start > 0 || end < contents.size()) {
            // The indexes are cast to int, and a start past the child count makes subList throw.
            contents = contents.subList((int) start, (int) Math.min(end + 1, contents.size()));
        }
        // The handler receives the requested start and end unchanged and the full child count as
        // total, not the size of the returned slice.
        ch.loaded(start, end, total, contents);
    }

    /**
     * The child is added to the element before the handler is told. Any other node type throws
     * AssertionError, and the handler is never called.
     */
    public void add(Node n, TreeNodeAddHandler ah) {
        if (n instanceof ElementTreeNode) {
            _e.add(((ElementTreeNode) n).element());
            ah.added(n);
        } else if (n instanceof AttributeTreeNode) {
            _e.add(((AttributeTreeNode) n).attribute());
            ah.added(n);
        } else if (n instanceof ReferenceTreeNode) {
            _e.add(((ReferenceTreeNode) n).reference());
            ah.added(n);
        } else {
            throw new AssertionError(
                    "Can only add one of [Element,Attribute,Reference] to an Element");
        }
    }

    public void remove(Node n, TreeNodeRemoveHandler rh) {
        if (n instanceof ElementTreeNode) {
            _e.remove(((ElementTreeNode) n).element());
            rh.removed(n);
        } else if (n instanceof AttributeTreeNode) {
            _e.remove(((AttributeTreeNode) n).attribute());
            rh.removed(n);
        } else if (n instanceof ReferenceTreeNode) {
            _e.remove(((ReferenceTreeNode) n).reference());
            rh.removed(n);
        } else {
            throw new AssertionError(
                    "Can only remove one of [Element,Attribute,Reference] to an Element");
        }
    }

    public boolean sorted() {
        return false;
    }

    public Image icon() {
        return ICON;
    }

    public Image openIcon() {
        return ICON;
    }

    public String name() {
        return _e.name();
    }

    public String path() {
        return _e.path();
    }

    public String type() {
        return TYPE;
    }

    public void description(TreeNodeDescriptionHandler dh) {
        // The path is indented as HTML, and the element's description, when present, is appended
        // as is after a line break.
        String d = "XML element:<br/><br/>" + HTMLUtil.indentLeft(path(), 2);
        if (_e.description() != null) {
            d = d + "<br/>" + _e.description();
        }
        dh.description(d);
    }

    public Object object() {
        return _e;
    }

    /**
     * Each call registers a new ElementListener on the element. Added and removed children are
     * turned into tree nodes by Util.treeNode with this node's read-only flag, and the listener
     * itself is returned as the key for unsubscribe.
     */
    public Object subscribe(DynamicBoolean descend, final NodeListener l) {
        ElementListener el = new ElementListener() {

            public void added(Element pe, arc.mf.xml.defn.Node n, int idx) {
                l.added(ElementTreeNode.this, Util.treeNode(n, readOnly()), idx);
            }

            public void modified(Element e) {
                l.modified(ElementTreeNode.this);
            }

            public void removed(Element pe, arc.mf.xml.defn.Node n) {
                l.removed(ElementTreeNode.this, Util.treeNode(n, readOnly()));
            }
        };
        _e.addListener(el);
        return el;
    }

    public void unsubscribe(Object key) {
        _e.removeListener((ElementListener) key);
    }

    public boolean readOnly() {
        return _readOnly;
    }

    public void discard() {
    }

    /**
     * The answer is only YES or NO, taken from hasSubNodes without loading contents.
     */
    public Fuzzy hasChildren() {
        if (_e.hasSubNodes()) {
            return Fuzzy.YES;
        }
        return Fuzzy.NO;
    }

    public List<BaseWidget> adornments() {
        return null;
    }

    public boolean membersAreNodes() {
        return false;
    }

}
