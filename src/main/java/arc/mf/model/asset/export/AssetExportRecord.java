package arc.mf.model.asset.export;

import arc.mf.client.xml.XmlWriter;

/**
 * A record of an export, kept by the server under a name.
 */
public class AssetExportRecord {

    private String _name;
    private String _description;

    public AssetExportRecord(String name, String description) {
        _name = name;
        _description = description;
    }

    public void describeAsXml(XmlWriter w) {
        w.push("export-record");
        w.add("name", _name);
        w.add("description", _description);
        w.pop();
    }
}
