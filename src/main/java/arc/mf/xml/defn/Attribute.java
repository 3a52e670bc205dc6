/*
 * A definition attribute owned by an Element. Its path is the parent's path plus "/@" and its
 * name, and modifications are passed up to the parent. It saves as an attribute tag that never
 * carries occurs or children.
 */
package arc.mf.xml.defn;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;

/**
 * An attribute of a definition element.
 */
public class Attribute extends Node {

    private Element _parent;

    public Attribute(Element parent, XmlElement xe) throws Throwable {
        super(xe, true);
        _parent = parent;
    }

    /**
     * Used by Element's deep copy to re-parent the copied attribute.
     */
    Attribute(Element parent, Attribute a) {
        super(a);
        _parent = parent;
    }

    @Override
    public Node parent() {
        return _parent;
    }

    @Override
    public String path() {
        return _parent.path() + "/@" + name();
    }

    @Override
    protected void markModified() {
        if (_parent != null) {
            _parent.markModified();
        }
    }

    @Override
    public void save(XmlWriter w) {
        Element.open(w, "attribute", this, null);
        w.pop();
    }

}
