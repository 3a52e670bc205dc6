/*
 * Mutable holder that pairs a namespace reference and a type string with three Fuzzy values for
 * access, create and modify. Nothing here computes or checks these values; they are stored and
 * returned exactly as given.
 */
package arc.mf.model.asset.namespace;

import arc.mf.client.util.Fuzzy;

public class NamespaceMetadataAccess {

    private NamespaceRef _ns;
    private String _type;
    private Fuzzy _canAccess;
    private Fuzzy _canCreate;
    private Fuzzy _canModify;

    /**
     * Arguments are stored as passed, without null checks, and each one can later be replaced
     * through its matching setter.
     */
    public NamespaceMetadataAccess(NamespaceRef ns, String type,
            Fuzzy access, Fuzzy create, Fuzzy modify) {
        _ns = ns;
        _type = type;
        _canAccess = access;
        _canCreate = create;
        _canModify = modify;
    }

    public NamespaceRef namespace() {
        return _ns;
    }

    public void setNamespace(NamespaceRef ns) {
        _ns = ns;
    }

    public String type() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public Fuzzy canAccess() {
        return _canAccess;
    }

    public void setCanAccess(Fuzzy state) {
        _canAccess = state;
    }

    public Fuzzy canCreate() {
        return _canCreate;
    }

    public void setCanCreate(Fuzzy state) {
        _canCreate = state;
    }

    public Fuzzy canModify() {
        return _canModify;
    }

    public void setCanModify(Fuzzy state) {
        _canModify = state;
    }

}
