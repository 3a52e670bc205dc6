/*
 * Wraps a calendar-destroy system event, keeping only the destroyed calendar's cid as a string.
 */
package arc.mf.model.calendar.entry.event;

import arc.mf.client.xml.XmlElement;
import arc.mf.event.SystemEvent;

public class CalendarDestroy extends SystemEvent {

    public static final String EVENT_TYPE = "calendar.event.calendar.destroy";

    private String _cid;

    public CalendarDestroy(XmlElement ee) throws Throwable {
        super(EVENT_TYPE, null);
        // Only the cid attribute is read, and no Calendar is built, so the name, visibility and
        // flags are not kept.
        _cid = ee.value("calendar/@cid");
    }

    /**
     * The cid of the destroyed calendar.
     */
    public String calendar() {
        return _cid;
    }
}
