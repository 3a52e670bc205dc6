/*
 * Keeps one access token per namespace permission, built from boolean flags in a server access
 * element, and returns the token for a given permission. The constructor registers twelve
 * permissions, each false when its flag is absent. Namespace delegates accessToken, and through it
 * have and the can* checks, to this class.
 */
package arc.mf.model.asset.namespace;

import arc.mf.access.AccessToken;
import arc.mf.access.LocalAccessToken;
import arc.mf.access.Permission;
import arc.mf.client.xml.XmlElement;

import java.util.HashMap;
import java.util.Map;

public class NamespaceAccess {

    private String _path;
    private Map<Permission, AccessToken> _access;

    /**
     * The element must be non-null. Every registered permission is stored under the namespace path
     * given here.
     */
    protected NamespaceAccess(String path, XmlElement xe) throws Throwable {

        _path = path;
        _access = new HashMap<Permission, AccessToken>();
        set(Permission.ADMINISTER, xe.booleanValue("administer", false));
        set(Namespace.RENAME, xe.booleanValue("rename", false));
        set(Permission.CREATE, xe.booleanValue("create", false));
        set(Permission.MODIFY, xe.booleanValue("modify", false));
        set(Permission.ACCESS, xe.booleanValue("access", false));
        set(Permission.DESTROY, xe.booleanValue("destroy", false));
        set(Namespace.CREATE_ASSETS, xe.booleanValue("create-assets", false));
        set(Namespace.ACCESS_ASSETS, xe.booleanValue("access-assets", false));
        set(Namespace.MODIFY_ASSETS, xe.booleanValue("modify-assets", false));
        set(Namespace.DESTROY_ASSETS, xe.booleanValue("destroy-assets", false));
        set(Namespace.ACCESS_ASSET_CONTENT,
                xe.booleanValue("access-asset-content", false));
        set(Namespace.MODIFY_ASSET_CONTENT,
                xe.booleanValue("modify-asset-content", false));
    }

    /**
     * Replaces any token already stored for the permission. Because it is public, callers can
     * change a flag or register another permission after construction.
     */
    public void set(Permission p, boolean enabled) {
        _access.put(p, new LocalAccessToken(Namespace.RESOURCE_TYPE, _path, p,
                enabled));
    }

    /**
     * A null permission returns null. A permission that was never registered throws AssertionError
     * explicitly, so it fails whether or not JVM assertions are enabled.
     */
    public AccessToken accessToken(Permission p) {
        if (p == null) {
            return null;
        }
        AccessToken t = _access.get(p);
        if (t == null) {
            throw new AssertionError("Invalid permssion type for namespace: "
                    + p);
        }
        return t;
    }

}
