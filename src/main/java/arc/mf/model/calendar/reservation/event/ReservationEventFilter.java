package arc.mf.model.calendar.reservation.event;

import arc.mf.event.Filter;

/**
 * Selects calendar events by type alone.
 */
public class ReservationEventFilter extends Filter {

    public ReservationEventFilter(String eventType) {
        super(eventType, null, null);
    }
}
