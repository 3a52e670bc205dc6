package arc.mf.model.asset.namespace.template;

import arc.mf.model.asset.namespace.NamespaceRef;

/**
 * Refers to the templates of a namespace.
 */
public class NamespaceTemplateSetRef {

    private NamespaceRef _ns;

    public NamespaceTemplateSetRef(NamespaceRef ns) {
        _ns = ns;
    }

    public NamespaceRef namespace() {
        return _ns;
    }

}
