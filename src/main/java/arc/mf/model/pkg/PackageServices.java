/*
 * Registers the package.version service reference with the access-controlled resource cache; the
 * static flag makes any later declare() call return without registering it again.
 */
package arc.mf.model.pkg;

import arc.mf.model.authorization.AccessControlledResourceCache;
import arc.mf.model.service.ServiceRef;

public class PackageServices {

    private static boolean _init = false;

    public static final ServiceRef PACKAGE_VERSION = new ServiceRef(
            "package.version");

    public static void declare() {

        if (_init) {
            return;
        }
        AccessControlledResourceCache.declare(PackageServices.PACKAGE_VERSION);
        _init = true;
    }
}
