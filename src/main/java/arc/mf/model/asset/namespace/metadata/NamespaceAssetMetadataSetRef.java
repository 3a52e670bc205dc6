/*
 * Reference that fetches a namespace's asset metadata set from the
 * asset.namespace.asset.meta.generate service. It passes the namespace path and builds the set
 * from the asset-meta child of the reply. The path also serves as the reference's identity.
 */
package arc.mf.model.asset.namespace.metadata;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectRef;

public class NamespaceAssetMetadataSetRef extends ObjectRef<NamespaceAssetMetadataSet> {

    private NamespaceRef _ns;

    public NamespaceAssetMetadataSetRef(NamespaceRef ns) {
        _ns = ns;
    }

    @Override
    protected NamespaceAssetMetadataSet instantiate(XmlElement xe) throws Throwable {
        // If the reply has no asset-meta child and element returns null, the set ends up with a
        // null list.
        return new NamespaceAssetMetadataSet(xe.element("asset-meta"));
    }

    @Override
    public String referentTypeName() {
        return "NamespaceAssetMetadataSet";
    }

    @Override
    protected String resolveServiceName() {
        return "asset.namespace.asset.meta.generate";
    }

    @Override
    public String idToString() {
        return _ns.path();
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) {
        w.add("namespace", _ns.path());
    }

}
