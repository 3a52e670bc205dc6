/*
 * Writes the export's licence arguments: one licence per id in list order, then a single
 * accept-licences flag.
 */
package arc.mf.model.asset.export;

import arc.mf.client.xml.XmlWriter;

import java.util.List;

/**
 * The licences an export accepts.
 */
public class AssetLicences {

    private List<Long> _ids;
    private boolean _accept;

    public AssetLicences(List<Long> licenceIds, boolean accept) {
        _ids = licenceIds;
        _accept = accept;
    }

    public void describeAsXml(XmlWriter w) {
        for (Long id : _ids) {
            w.add("licence", id);
        }
        // The flag is written once, even when the id list is empty.
        w.add("accept-licences", _accept);
    }
}
