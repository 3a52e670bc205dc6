/*
 * Keeps a static map from each service to its access answer, filled by declare and read by
 * haveAccess. A newly declared service first gets a null entry, which haveAccess reads as allowed.
 * The server's boolean replaces that null when the describe reply arrives.
 */
package arc.mf.model.authorization;

import arc.mf.client.Output;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.service.ServiceRef;
import arc.mf.session.ServiceResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Whether the user may call the declared services. Each declare sends one access check
 * (system.service.describe); until its answer comes, and for services never declared, access is
 * assumed.
 */
public class AccessControlledResourceCache {

    private static final ServiceRef SYSTEM_SERVICE_DESCRIBE = new ServiceRef("system.service.describe");

    private static Map<ServiceRef, Boolean> _access = new HashMap<ServiceRef, Boolean>();

    public static void declare(ServiceRef... refs) {
        XmlStringWriter w = new XmlStringWriter();
        for (ServiceRef r : refs) {
            // A known answer is kept until the new reply replaces it, so declaring a service again
            // does not reset a known denial to unknown.
            if (!_access.containsKey(r)) {
                _access.put(r, null);
            }
            w.add("service", r.name());
        }
        SYSTEM_SERVICE_DESCRIBE.execute(w.document(), new ServiceResponseHandler() {
            @Override
            public void processResponse(XmlElement reply, List<Output> outputs) throws Throwable {
                List<XmlElement> ses = reply.elements("service");
                if (ses != null) {
                    for (XmlElement se : ses) {
                        _access.put(new ServiceRef(se.value("@name")), se.booleanValue("@access"));
                    }
                }
            }
        });
    }

    public static boolean haveAccess(ServiceRef r) {
        Boolean a = _access.get(r);
        // Only an explicit false denies access; a missing key and a pending null both allow it.
        return a == null || a;
    }
}
