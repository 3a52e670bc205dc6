package arc.mf.xml.defn;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;

/**
 * A reference from a definition element to another document type, named by its @type. It has no
 * data type or value of its own.
 */
public class Reference extends Node {

    private Element _parent;
    private String _docType;

    public Reference(Element parent, XmlElement xe) throws Throwable {
        super(xe, false);
        _parent = parent;
        _docType = xe.value("@type");
    }

    Reference(Element parent, Reference r) {
        super(r);
        _parent = parent;
        _docType = r._docType;
    }

    @Override
    public Node parent() {
        return _parent;
    }

    @Override
    public String path() {
        return _parent.path() + "/" + name();
    }

    @Override
    protected void markModified() {
        if (_parent != null) {
            _parent.markModified();
        }
    }

    @Override
    public void save(XmlWriter w) {
        w.push("reference", new String[] { "name", name(), "type", _docType, "label", label() });
        w.add("description", description());
        w.add("instructions", instructions());
        w.pop();
    }

}
