/*
 * Turns the metadata elements of an asset-meta reply into a list of entries. Each entry's
 * capability flags come from the reply's settings section for that type.
 */
package arc.mf.model.asset.namespace.metadata;

import arc.mf.client.xml.XmlElement;

import java.util.List;
import java.util.Vector;

public class NamespaceAssetMetadataSet {

    private List<NamespaceAssetMetadata> _metadata;

    public NamespaceAssetMetadataSet(XmlElement xe) throws Throwable {
        // A missing element, or one without metadata children, leaves the list null rather than
        // empty.
        if (xe == null) {
            _metadata = null;
        } else {
            List<XmlElement> mes = xe.elements("metadata");
            if (mes == null) {
                _metadata = null;
            } else {
                _metadata = new Vector<NamespaceAssetMetadata>(mes.size());
                for (XmlElement me : mes) {
                    String typeName = me.value("@type");
                    // The type is spliced into the lookup path; for type T it reads
                    // settings/metadata[@type='T']/inheritable. Missing settings give not
                    // inheritable, not propagable and editable.
                    boolean inheritable = xe
                            .booleanValue("settings/metadata[@type='" + typeName + "']/inheritable", false);
                    boolean propagable = xe
                            .booleanValue("settings/metadata[@type='" + typeName + "']/propagable", false);
                    boolean editable = xe.booleanValue("settings/metadata[@type='" + typeName + "']/editable", true);
                    _metadata.add(new NamespaceAssetMetadata(me, editable, inheritable, propagable));
                }
            }
        }
    }

    /**
     * May be null, as the constructor explains.
     */
    public List<NamespaceAssetMetadata> metadata() {
        return _metadata;
    }
}
