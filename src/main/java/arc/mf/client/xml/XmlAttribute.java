package arc.mf.client.xml;

/**
 * An attribute of an XmlElement.
 */
public class XmlAttribute {

    private String _qname;
    private String _value;

    public XmlAttribute(String qname, String value) {
        _qname = qname;
        _value = value;
    }

    /**
     * The name as written, e.g. "id" or "a:b".
     */
    public String qname() {
        return _qname;
    }

    public String value() {
        return _value;
    }
}
