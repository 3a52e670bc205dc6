/*
 * Wraps a reservation-remove system event, collecting the entries of every reservation element
 * into a single list in document order. Each reservation's ReservationRef is made once and passed
 * to every ReservationEntry built from that reservation's event elements.
 */
package arc.mf.model.calendar.reservation.event;

import arc.mf.client.xml.XmlElement;
import arc.mf.event.SystemEvent;
import arc.mf.model.calendar.reservation.ReservationEntry;
import arc.mf.model.calendar.reservation.ReservationRef;

import java.util.ArrayList;
import java.util.List;

public class ReservationRemove extends SystemEvent {

    public static final String EVENT_TYPE = "calendar.event.reservation.remove";

    private List<ReservationEntry> _events;

    public ReservationRemove(XmlElement ee) throws Throwable {
        super(EVENT_TYPE, null);
        List<XmlElement> res = ee.elements("reservation");
        // A missing reservation list leaves _events null.
        if (res == null) {
            return;
        }
        for (XmlElement re : res) {
            // Parsed even when the reservation then turns out to have no events.
            ReservationRef r = new ReservationRef(re);
            List<XmlElement> evs = re.elements("event");
            if (evs == null) {
                continue;
            }
            for (XmlElement ev : evs) {
                // Lazily created, so an event whose reservations hold no entries reports null, not
                // an empty list.
                if (_events == null) {
                    _events = new ArrayList<ReservationEntry>();
                }
                _events.add(new ReservationEntry(r, ev));
            }
        }
    }

    /**
     * The entries of every reservation in the event, or null when there are none.
     */
    public List<ReservationEntry> events() {
        return _events;
    }
}
