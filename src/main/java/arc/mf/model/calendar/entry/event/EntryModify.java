/*
 * Wraps an entry-modify system event, turning the event's entry element into a CalendarEntry when
 * one is present.
 */
package arc.mf.model.calendar.entry.event;

import arc.mf.client.xml.XmlElement;
import arc.mf.event.SystemEvent;
import arc.mf.model.calendar.entry.CalendarEntry;

public class EntryModify extends SystemEvent {

    public static final String EVENT_TYPE = "calendar.event.entry.modify";

    private CalendarEntry _entry;

    public EntryModify(XmlElement ee) throws Throwable {
        super(EVENT_TYPE, null);
        XmlElement xe = ee.element("entry");
        // Without an entry element the field stays null, and construction still succeeds.
        if (xe != null) {
            _entry = new CalendarEntry(xe);
        }
    }

    /**
     * The first entry of the event, or null when it held none.
     */
    public CalendarEntry entry() {
        return _entry;
    }
}
