/*
 * Describes one metadata document type attached to a namespace. It adds edit, inherit and
 * propagate capability flags, and the inherit and propagate choices for the namespace. It can be
 * built from a type definition plus document tags, or from a server metadata element. The values
 * to store are held separately: no constructor sets them, so they stay null until
 * setMetadataValues is called.
 */
package arc.mf.model.asset.namespace.metadata;

import arc.mf.client.util.CollectionUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.asset.document.MetadataDocument;
import arc.mf.model.asset.document.MetadataNamespaceRef;
import arc.mf.xml.defn.Element;

import java.util.Collection;

public class NamespaceAssetMetadata extends MetadataDefinition {

    private boolean _editable;
    private boolean _inheritable;
    private boolean _propagable;
    /**
     * Value element for this type; null until setMetadataValues stores one.
     */
    private XmlElement _me;
    private boolean _inherit;
    private boolean _propagate;

    /**
     * Inheritable and propagable are true only when the tags contain the matching document tags.
     * Both choices start as true.
     */
    public NamespaceAssetMetadata(MetadataDefinition md, Collection<String> tags) throws Throwable {
        super(null, md.namespace(), md.type(), md.root());
        _editable = md.metaEditable();
        _inheritable = CollectionUtil.contains(tags, MetadataDocument.DOC_TAG_INHERITABLE);
        _propagable = CollectionUtil.contains(tags, MetadataDocument.DOC_TAG_PROPAGABLE);
        _inherit = true;
        _propagate = true;
    }

    /**
     * Treats the type as editable, inheritable and propagable.
     */
    public NamespaceAssetMetadata(XmlElement me) throws Throwable {
        this(me, true, true, true);
    }

    public NamespaceAssetMetadata(XmlElement me, boolean editable, boolean inheritable, boolean propagable)
            throws Throwable {

        super(null, new MetadataNamespaceRef(MetadataDocument.namespacePart(me.value("@type"))),
                MetadataDocument.namePart(me.value("@type")), new Element(null, me.element("definition")));

        _editable = editable;
        _inheritable = inheritable;
        _propagable = propagable;

        _inherit = me.booleanValue("inherit", true);
        _propagate = me.booleanValue("propagate", true);

    }

    public boolean editable() {
        return _editable;
    }

    public void setEditable(boolean editable) {
        _editable = editable;
    }

    public boolean inheritable() {
        return _inheritable;
    }

    public void setInherit(boolean inherit) {
        _inherit = inherit;
    }

    public boolean inherit() {
        return _inherit;
    }

    public boolean propagable() {
        return _propagable;
    }

    public void setPropagate(boolean propagate) {
        _propagate = propagate;
    }

    public boolean propagate() {
        return _propagate;
    }

    /*
     * Metadata values.
     */
    public XmlElement metadataValues() {
        return _me;
    }

    public void setMetadataValues(XmlElement metadataValues) {
        _me = metadataValues;
    }

}
