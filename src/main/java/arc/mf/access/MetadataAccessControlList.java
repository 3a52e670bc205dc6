package arc.mf.access;

import arc.mf.client.xml.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The meta-ACLs of a namespace: one MetadataDocument per meta-acl element, each a document type
 * with its acl elements.
 */
public class MetadataAccessControlList {

    private List<MetadataDocument> _documents = new ArrayList<MetadataDocument>();

    public MetadataAccessControlList(List<XmlElement> metaAcls) throws Throwable {
        if (metaAcls != null) {
            for (XmlElement me : metaAcls) {
                _documents.add(new MetadataDocument(me.value("type"), me.elements("acl")));
            }
        }
    }

    public List<MetadataDocument> documents() {
        return _documents;
    }

    public MetadataDocument document(String qualifiedType) {
        for (MetadataDocument d : _documents) {
            if (d.qualifiedType().equalsIgnoreCase(qualifiedType)) {
                return d;
            }
        }
        return null;
    }
}
