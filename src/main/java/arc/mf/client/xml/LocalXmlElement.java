package arc.mf.client.xml;

/**
 * An element built on the client.
 */
public class LocalXmlElement extends XmlElement {

    public LocalXmlElement(String name, String value) {
        super(name, value);
    }
}
