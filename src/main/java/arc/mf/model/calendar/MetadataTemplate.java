package arc.mf.model.calendar;

import arc.mf.client.xml.XmlElement;

/**
 * A metadata definition template, such as one given for the assets related from a layout block.
 */
public class MetadataTemplate {

    private XmlElement _definition;

    /**
     * The definition may be null.
     */
    public MetadataTemplate(XmlElement definition) {
        _definition = definition;
    }

    public XmlElement definition() {
        return _definition;
    }
}
