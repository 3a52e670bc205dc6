/*
 * Registers, on the first call to initialize, a factory that builds an AssetEvent from each event
 * element of the asset type. Later calls do nothing.
 */
package arc.mf.model.asset.events;

import arc.mf.client.xml.XmlElement;
import arc.mf.event.SystemEvent;
import arc.mf.event.SystemEventFactory;
import arc.mf.event.SystemEventRegistry;

public class AssetEvents {

    private static boolean _init = false;

    /**
     * Registers the asset event factory only once.
     */
    public static void initialize() {
        if (_init) {
            return;
        }
        SystemEventRegistry.add(AssetEvent.SYSTEM_EVENT_NAME, new SystemEventFactory() {
            public SystemEvent instantiate(String type, XmlElement ee) throws Throwable {
                // The id and action children of the event element become the event's asset id and
                // action.
                return new AssetEvent(ee.longValue("id"), ee.value("action"));
            }
        });
        // The flag is set only after add returns, so if add throws, a later call tries again.
        _init = true;
    }
}
