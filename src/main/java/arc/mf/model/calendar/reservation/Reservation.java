package arc.mf.model.calendar.reservation;

import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;

import java.util.List;

/**
 * A reservation as v.calendar.reservation.describe gives it: the reservation element with its
 * owner, permission flags and one event element per entry.
 */
public class Reservation {

    private ReservationRef _ref;
    private List<ReservationEntry> _entries;

    public Reservation(XmlElement reply) throws Throwable {
        XmlElement re = reply.element("reservation");
        final ReservationRef ref = new ReservationRef(re);
        _ref = ref;
        _entries = re.elements("event", new Transformer<XmlElement, ReservationEntry>() {
            @Override
            protected ReservationEntry doTransform(XmlElement ev) throws Throwable {
                return new ReservationEntry(ref, ev);
            }
        });
    }

    public ReservationRef ref() {
        return _ref;
    }

    /**
     * Null when the reservation has no entries.
     */
    public List<ReservationEntry> entries() {
        return _entries;
    }
}
