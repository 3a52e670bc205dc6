/*
 * Registers the background service event type with the system event registry, at most once through
 * the _init flag, so that incoming event XML is turned into BackgroundServiceEvent objects.
 */
package arc.mf.model.service.events;

import arc.mf.client.xml.XmlElement;
import arc.mf.event.SystemEvent;
import arc.mf.event.SystemEventFactory;
import arc.mf.event.SystemEventRegistry;
import arc.mf.model.service.BackgroundServiceRef;

public class BackgroundServiceEvents {

	private static boolean _init = false;

	public static void initialize() {
		if (_init) {
			return;
		}
		SystemEventRegistry.add(BackgroundServiceEvent.SYSTEM_EVENT_NAME, new SystemEventFactory() {
			@Override
			public SystemEvent instantiate(String type, XmlElement ee) throws Throwable {
				long id = ee.longValue("object");
				// Upper-casing maps an action such as 'changed' to CHANGED; valueOf throws for any
				// action not listed in the enum.
				BackgroundServiceEvent.Action action = BackgroundServiceEvent.Action.valueOf(ee.value("action").toUpperCase());
				return new BackgroundServiceEvent(new BackgroundServiceRef(id), action);
			}
		});
		_init = true;
	}

}
