/*
 * Resolves the direct children of one namespace by calling asset.namespace.list with the parent's
 * path. Each namespace value in the reply becomes a NamespaceRef. The parent path also serves as
 * the identity string of the reference.
 */
package arc.mf.model.asset.namespace;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.object.ObjectRef;

import java.util.ArrayList;
import java.util.List;

/**
 * The child namespaces of a namespace.
 */
public class NamespaceSetRef extends ObjectRef<List<NamespaceRef>> {

    private NamespaceRef _parent;

    public NamespaceSetRef(NamespaceRef parent) {
        _parent = parent;
    }

    public NamespaceRef parent() {
        return _parent;
    }

    @Override
    protected String resolveServiceName() {
        return "asset.namespace.list";
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) {
        w.add("namespace", _parent.path());
    }

    @Override
    protected List<NamespaceRef> instantiate(XmlElement xe) throws Throwable {
        List<NamespaceRef> nss = new ArrayList<NamespaceRef>();
        List<String> paths = xe.values("namespace");
        // A reply with no namespace values gives an empty list, not null, which
        // NamespaceTreeNode.contents relies on when it calls isEmpty.
        if (paths != null) {
            for (String p : paths) {
                nss.add(new NamespaceRef(p));
            }
        }
        return nss;
    }

    @Override
    public String idToString() {
        return _parent.path();
    }

    @Override
    public String referentTypeName() {
        return "Collections";
    }

}
