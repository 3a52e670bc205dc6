/*
 * Registers, once, a factory that turns server.broadcast event XML into BroadcastEvent objects;
 * the static flag makes later initialize() calls return at once.
 */
package arc.mf.model.server.events;

import arc.mf.client.xml.XmlElement;
import arc.mf.event.SystemEvent;
import arc.mf.event.SystemEventFactory;
import arc.mf.event.SystemEventRegistry;
import arc.mf.model.authentication.UserRef;

import java.util.Date;
import java.util.List;

public class ServerEvents {

    private static boolean _init = false;

    public static void initialize() {

        if (_init) {
            return;
        }

        SystemEventRegistry.add(BroadcastEvent.SYSTEM_EVENT_NAME,
                new SystemEventFactory() {

                    public SystemEvent instantiate(String type, XmlElement ee)
                            throws Throwable {

                        String priority = ee.value("priority");
                        String title = ee.value("title");
                        List<String> msgs = ee.values("message");
                        Date when = ee.dateValue("when");
                        UserRef user = new UserRef(ee.element("by"));
                        // The priority text is upper-cased to match the enum names, so "warning"
                        // becomes WARNING; any other text than the three names makes valueOf
                        // throw.
                        BroadcastEvent.Priority p = BroadcastEvent.Priority
                                .valueOf(priority.toUpperCase());
                        return new BroadcastEvent(p, title, msgs, when, user);
                    }

                }

        );

        // The flag is set only after the registration call returns, so if that call throws a later
        // initialize() tries again.
        _init = true;

    }
}
