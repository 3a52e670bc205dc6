/*
 * Holds the service references for checking that a namespace exists, creating one and checking
 * namespace metadata ACLs, and hands all three to the access cache in a single declare.
 */
package arc.mf.model.asset.namespace;

import arc.mf.model.authorization.AccessControlledResourceCache;
import arc.mf.model.service.ServiceRef;

/**
 * Service references for asset namespace operations, registered with the access cache.
 */
public class NamespaceServices {

    /**
     * Set only after the cache call returns, so later declare calls send no second access check.
     */
    private static boolean _init = false;

    public static final ServiceRef NAMESPACE_EXISTS = new ServiceRef("asset.namespace.exists");
    public static final ServiceRef NAMESPACE_CREATE = new ServiceRef("asset.namespace.create");
    public static final ServiceRef NAMESPACE_METADATA_ACL_CHECK = new ServiceRef("asset.namespace.meta.acl.check");

    public static void declare() {
        if (_init) {
            return;
        }
        AccessControlledResourceCache.declare(NAMESPACE_EXISTS, NAMESPACE_CREATE, NAMESPACE_METADATA_ACL_CHECK);
        _init = true;
    }

}
