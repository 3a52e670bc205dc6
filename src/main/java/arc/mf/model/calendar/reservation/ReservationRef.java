/*
 * Refers to a reservation by id and carries what the server reported about it: an optional owner
 * and whether it may be cancelled, confirmed or renewed. The id-only constructor leaves all of
 * these unset, while the XML constructor fills them in. Resolution through ObjectRef calls the
 * describe service with just the id and builds a Reservation. remove(), confirm() and renew() each
 * post the id to their service and refresh the calendar only on success. None of those calls
 * checks the permission flags.
 */
package arc.mf.model.calendar.reservation;

import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.authentication.UserRef;
import arc.mf.model.calendar.CalendarSystem;
import arc.mf.model.service.NullServiceTransform;
import arc.mf.model.service.ServiceRef;
import arc.mf.object.ObjectRef;

public class ReservationRef extends ObjectRef<Reservation> {

    private static final ServiceRef CONFIRM = new ServiceRef(
            "calendar.reservation.confirm");
    private static final ServiceRef CANCEL = new ServiceRef(
            "calendar.reservation.cancel");
    private static final ServiceRef RENEW = new ServiceRef(
            "calendar.reservation.renew");

    public static final String OBJECT_TYPE = "Reservation";

    private String _id;

    private UserRef _owner;
    /**
     * These flags default to false and change only in the XML constructor.
     */
    private boolean _canCancel;
    private boolean _canConfirm;
    private boolean _canRenew;

    public ReservationRef(String id) {
        _id = id;
        _owner = null;
        _canCancel = false;
        _canConfirm = false;
        _canRenew = false;
    }

    public ReservationRef(XmlElement xe) throws Throwable {
        // The id comes from the id attribute, the owner element is optional, and each can-* value
        // falls back to false when absent.
        this(xe.value("@id"));
        XmlElement ue = xe.element("owner");
        if (ue != null) {
            _owner = new UserRef(ue);
        }
        _canCancel = xe.booleanValue("can-cancel", false);
        _canConfirm = xe.booleanValue("can-confirm", false);
        _canRenew = xe.booleanValue("can-renew", false);
    }

    public String id() {
        return _id;
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) {
        w.add("id", _id);
    }

    @Override
    protected String resolveServiceName() {
        return "v.calendar.reservation.describe";
    }

    @Override
    protected Reservation instantiate(XmlElement xe) throws Throwable {
        return new Reservation(xe);
    }

    @Override
    public String referentTypeName() {
        return OBJECT_TYPE;
    }

    @Override
    public String idToString() {
        return _id;
    }

    /**
     * Returns the bare id; ReservationTicket passes this string as the id argument to its
     * services.
     */
    @Override
    public String toString() {
        return _id;
    }

    /**
     * This overloads rather than overrides Object.equals, so collections and equals(Object) calls
     * do not use it. Ids are compared ignoring case, so "Res1" matches "RES1". A null argument
     * throws NullPointerException because r._id is read.
     */
    public boolean equals(ReservationRef r) {
        if (_id.equalsIgnoreCase(r._id)) {
            return true;
        } else {
            return false;
        }
    }

    public UserRef owner() {
        return _owner;
    }

    /**
     * False for a ref built only from an id, since that constructor sets the owner to null.
     */
    public boolean hasOwner() {
        return _owner != null;
    }

    public boolean canCancel() {
        return _canCancel;
    }

    public boolean canConfirm() {
        return _canConfirm;
    }

    public boolean canRenew() {
        return _canRenew;
    }

    /**
     * Cancels this reservation and refreshes the calendar view.
     */

    public Future<Void> remove() {
        // Make call to cancel service
        XmlStringWriter w = new XmlStringWriter();
        // The cancel service gets only the reservation id here, unlike
        // ReservationEntryRef.remove(), which also sends an entry id.
        w.add("id", _id);
        return CANCEL.call(w.document(), NullServiceTransform.VOID).then(
                new FutureResult<Void>() {

                    @Override
                    public void result(Void r) throws Throwable {
                        CalendarSystem.refresh();
                    }
                });
    }

    /**
     * Confirms the reservation and refreshes the calendar view.
     */
    public Future<Void> confirm() {
        // Make call to confirm service
        XmlStringWriter w = new XmlStringWriter();
        w.add("id", _id);
        // The refresh runs in the success callback only, so a failed call triggers no refresh
        // here.
        return CONFIRM.call(w.document(), NullServiceTransform.VOID).then(
                new FutureResult<Void>() {

                    @Override
                    public void result(Void r) throws Throwable {
                        CalendarSystem.refresh();
                    }
                });
    }

    /**
     * Renews the reservation and refreshes the calendar view
     * 
     */
    public Future<Void> renew() {
        // Make call to renew service
        XmlStringWriter w = new XmlStringWriter();
        w.add("id", _id);
        // Like the other service calls, the returned Future completes after the refresh callback
        // has run on success.
        return RENEW.call(w.document(), NullServiceTransform.VOID).then(
                new FutureResult<Void>() {

                    @Override
                    public void result(Void r) throws Throwable {
                        CalendarSystem.refresh();
                    }
                });
    }

    /**
     * Confirms the reservation defined on the specified entry and refreshes
     * the calendar view.
     */
    public Future<Void> confirm(String entryId) {
        // Make call to confirm service
        XmlStringWriter w = new XmlStringWriter();
        w.add("id", _id);
        // Adding eid limits confirmation to the named entry; otherwise the request is the same as
        // confirm().
        w.add("eid", entryId);
        return CONFIRM.call(w.document(), NullServiceTransform.VOID).then(
                new FutureResult<Void>() {

                    @Override
                    public void result(Void r) throws Throwable {
                        CalendarSystem.refresh();
                    }
                });
    }

}
