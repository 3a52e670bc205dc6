/*
 * Wraps a calendar-creation system event. The constructor builds a Calendar from the event's
 * calendar element and keeps only its ref, so the description is dropped.
 */
package arc.mf.model.calendar.entry.event;

import arc.mf.client.xml.XmlElement;
import arc.mf.event.SystemEvent;
import arc.mf.model.calendar.Calendar;
import arc.mf.model.calendar.CalendarRef;

public class CalendarCreate extends SystemEvent {

    public static final String EVENT_TYPE = "calendar.event.calendar.create";

    private CalendarRef _calendar;

    public CalendarCreate(XmlElement ee) throws Throwable {
        super(EVENT_TYPE, null);
        // Calendar throws when there is no calendar element, so the event fails to build instead
        // of holding a null ref.
        _calendar = new Calendar(ee.element("calendar")).ref();
    }

    /**
     * The created calendar, with its visibility and permission flags.
     */
    public CalendarRef calendar() {
        return _calendar;
    }
}
