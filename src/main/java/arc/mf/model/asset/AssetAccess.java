package arc.mf.model.asset;

import arc.mf.access.AccessToken;
import arc.mf.access.LocalAccessToken;
import arc.mf.access.Permission;
import arc.mf.client.xml.XmlElement;

import java.util.HashMap;
import java.util.Map;

/**
 * The caller's permissions on one asset, read from the access element: one boolean child per
 * permission. A permission with no child is not granted.
 */
public class AssetAccess {

    private String _label;
    private Map<Permission, Boolean> _granted = new HashMap<Permission, Boolean>();

    public AssetAccess(String label, XmlElement access) throws Throwable {
        _label = label;
        if (access != null && access.hasElements()) {
            for (XmlElement pe : access.elements()) {
                Permission p = Asset.permissionByName(pe.name());
                if (p != null) {
                    _granted.put(p, access.booleanValue(pe.name(), false));
                }
            }
        }
    }

    public AccessToken accessToken(Permission p) {
        Boolean granted = _granted.get(p);
        return new LocalAccessToken(Asset.RESOURCE_TYPE, _label, p, granted != null && granted);
    }
}
