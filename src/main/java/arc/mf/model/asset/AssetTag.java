/*
 * Reads a tag element once at construction into an id, a name, the name's dictionary and a
 * description, then only hands those values back.
 */
package arc.mf.model.asset;

import arc.mf.client.xml.XmlElement;

/**
 * A dictionary term attached to an asset, read from a tag element.
 */
public class AssetTag {

    private long _id;
    private String _name;
    private String _dictionary;
    private String _description;

    public AssetTag(XmlElement tag) throws Throwable {
        _id = tag.longValue("@id");
        _name = tag.value("name");
        // The dictionary is an attribute of the name child, not a child of tag itself.
        _dictionary = tag.value("name/@dictionary");
        _description = tag.value("description");
    }

    public long id() {
        return _id;
    }

    public String name() {
        return _name;
    }

    public String dictionary() {
        return _dictionary;
    }

    public String description() {
        return _description;
    }
}
