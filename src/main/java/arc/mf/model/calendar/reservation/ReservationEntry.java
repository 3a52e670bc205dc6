/*
 * Models one time span of a reservation and keeps its ReservationRef, which also supplies the
 * owner.
 */
package arc.mf.model.calendar.reservation;

import arc.mf.client.xml.XmlElement;
import arc.mf.model.authentication.UserRef;
import arc.mf.model.calendar.CalendarTimeSpan;

public class ReservationEntry extends CalendarTimeSpan {

    private ReservationRef _r;
    private String _id;

    /**
     * The span fields come from the superclass XML parse, and the entry id is the element's id
     * attribute.
     */
    public ReservationEntry(ReservationRef r, XmlElement xe) throws Throwable {
        super(xe);
        _r = r;
        _id = xe.value("@id");
    }

    /**
     * Builds an entry that has no id yet and is marked exclusive.
     */
    public ReservationEntry(ReservationRef r) {
        _r = r;
        setExclusive(true);
    }

    public ReservationRef reservation() {
        return _r;
    }

    public String id() {
        return _id;
    }

    /**
     * Null when the reservation ref carries no owner, for example one built from an id alone.
     */
    public UserRef owner() {
        return _r.owner();
    }

    public boolean hasOwner() {
        return _r.hasOwner();
    }
}
