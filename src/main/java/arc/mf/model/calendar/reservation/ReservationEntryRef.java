/*
 * Refers to a single entry within a reservation by the pair of reservation id and entry id.
 * Resolution through ObjectRef sends both ids, as id and eid, to the describe service and wraps
 * the reply in a ReservationEntry bound to the same ReservationRef. remove() sends the same two
 * arguments to the cancel service and refreshes the calendar once that call succeeds.
 */
package arc.mf.model.calendar.reservation;

import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.calendar.CalendarSystem;
import arc.mf.model.service.NullServiceTransform;
import arc.mf.model.service.ServiceRef;
import arc.mf.object.ObjectRef;

public class ReservationEntryRef extends ObjectRef<ReservationEntry> {

    private static final ServiceRef CANCEL = new ServiceRef(
            "calendar.reservation.cancel");

    public static final String OBJECT_TYPE = "Reservation Entry";

    private ReservationRef _r;
    private String _id;

    /**
     * Takes both ids from an already loaded entry, so the entry id is null if that entry was built
     * without XML.
     */
    public ReservationEntryRef(ReservationEntry re) {
        super(re);
        _r = re.reservation();
        _id = re.id();
    }

    public ReservationEntryRef(ReservationRef r, String id) {
        _r = r;
        _id = id;
    }

    public ReservationRef reservation() {
        return _r;
    }

    public String id() {
        return _id;
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) {
        w.add("id", _r.id());
        w.add("eid", _id);
    }

    @Override
    protected String resolveServiceName() {
        return "v.calendar.reservation.describe";
    }

    @Override
    protected ReservationEntry instantiate(XmlElement xe) throws Throwable {
        // Passing _r means owner() on the resolved entry works without a second lookup.
        return new ReservationEntry(_r, xe);
    }

    @Override
    public String referentTypeName() {
        return OBJECT_TYPE;
    }

    @Override
    public String idToString() {
        // Joins the two ids with a dot, so reservation "R7" with entry "3" gives "R7.3".
        return _r.id() + "." + _id;
    }

    /**
     * Cancels this reservation entry and refreshes the calendar view.
     */

    public Future<Void> remove() {
        XmlStringWriter w = new XmlStringWriter();
        w.add("id", _r.id());
        w.add("eid", _id);
        return CANCEL.call(w.document(), NullServiceTransform.VOID).then(
                new FutureResult<Void>() {

                    @Override
                    public void result(Void r) throws Throwable {
                        CalendarSystem.refresh();
                    }
                });

    }
}
