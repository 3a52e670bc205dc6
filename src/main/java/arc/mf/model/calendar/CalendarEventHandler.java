/*
 * Callbacks for calendar changes: CalendarSystem calls the matching method on every subscribed
 * handler when a calendar system event arrives, passing that event's payload.
 */
package arc.mf.model.calendar;

import arc.mf.model.calendar.entry.CalendarEntry;
import arc.mf.model.calendar.reservation.ReservationEntry;

import java.util.Collection;
import java.util.List;

public interface CalendarEventHandler {

    void added(Collection<ReservationEntry> events);

    void removed(Collection<ReservationEntry> events);

    void added(List<CalendarEntry> entries);
    
    void removed(List<CalendarEntry> entries);

    void modified(CalendarEntry entry);
    
    void added(CalendarRef calendar);

    /**
     * Receives only the destroyed calendar's id string, not a ref.
     */
    void destroyed(String cid);    
}
