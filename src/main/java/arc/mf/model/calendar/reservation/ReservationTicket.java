package arc.mf.model.calendar.reservation;

import arc.mf.client.Output;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;
import arc.mf.client.future.FutureResultOrError;
import arc.mf.client.util.ListUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.calendar.CalendarSystem;
import arc.mf.model.calendar.CalendarTimeSpan;
import arc.mf.model.calendar.OpResult;
import arc.mf.model.service.NullServiceTransform;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;

import com.google.gwt.user.client.Timer;

import java.util.List;

/**
 * Holds a live reservation: from construction it renews every 10 seconds until cancel() is called
 * or a renewal fails, at which point expired listeners are told.
 */
public class ReservationTicket {

    public static final ServiceRef CANCEL = new ServiceRef(
            "calendar.reservation.cancel");
    public static final ServiceRef RENEW = new ServiceRef(
            "calendar.reservation.renew");
    public static final ServiceRef ADD = new ServiceRef(
            "calendar.reservation.entry.add");
    public static final ServiceRef CONFIRM = new ServiceRef(
            "calendar.reservation.confirm");

    private ReservationRef _r;
    private Timer _t;
    private List<ReservationExpiredListener> _els;

    protected ReservationTicket(ReservationRef r) {
        _r = r;
        // Renewal starts as soon as the ticket exists, so callers must call cancel() to stop the
        // timer.
        keepAlive();
    }

    public void addExpiredListener(ReservationExpiredListener l) {
        _els = ListUtil.addTo(_els, l);
    }

    public void removeExpiredListener(ReservationExpiredListener l) {
        ListUtil.removeFrom(_els, l);
    }

    /**
     * Adds an entry for the given span to the reservation.
     * 
     * @param span
     *            - Time span associated with this reservation.
     */
    public Future<OpResult> add(CalendarTimeSpan span) {
        return add(ListUtil.list(span));
    }

    /**
     * Adds entries to the reservation, one for each of the given time spans.
     * The calendar view is refreshed on success.
     * 
     * @param spans
     *            - Time spans associated with this multi-entry reservation.
     */
    public Future<OpResult> add(List<CalendarTimeSpan> spans) {
        XmlStringWriter w = new XmlStringWriter();
        w.add("id", _r.id());
        // Each span goes in its own event element, so one call adds several entries; an empty list
        // sends only the reservation id.
        for (CalendarTimeSpan s : spans) {
            w.push("event");
            s.save(w);
            w.pop();
        }
        return ADD.call(w.document(), new ServiceTransform<OpResult>() {

            @Override
            public OpResult transform(XmlElement se, List<Output> outputs)
                    throws Throwable {
                // The reply's sucess flag, false when missing, decides whether the view refreshes;
                // the note is passed back either way.
                OpResult r = new OpResult(se.booleanValue("sucess", false),
                        se.value("note"));
                if (r.sucess()) {
                    CalendarSystem.refresh();
                }
                return r;
            }
        });

    }

    private void keepAlive() {
        _t = new Timer() {

            @Override
            public void run() {
                renew();
            }
        };
        // 10000 ms gives one renewal every 10 seconds; the timer keeps running until cancel() or
        // an expiry clears it.
        _t.scheduleRepeating(10000);
    }

    /**
     * Forces the ticket to be renewed. The keep-alive timer calls this every
     * 10 seconds; if the renewal fails the ticket is treated as expired.
     */
    public void renew() {
        XmlStringWriter w = new XmlStringWriter();
        // toString() returns the reservation id, so this sends the same value as _r.id().
        w.add("id", _r.toString());
        RENEW.call(w.document(), NullServiceTransform.VOID).then(
                new FutureResultOrError<Void>() {

                    @Override
                    public void result(Void r) throws Throwable {
                        // No - op
                    }

                    // Any failed renewal, whatever the cause, counts as expiry and stops further
                    // renewals.
                    public boolean error(Throwable e) {
                        ticketHasExpired();
                        return true;
                    }

                });
    }

    /**
     * Confirms the reservation without meta-data and refreshes the calendar
     * view.
     * 
     * @return True once the reservation has been confirmed.
     */
    public Future<Boolean> confirm() {
        return confirm(null);
    }

    /**
     * Confirms the reservation and refreshes the calendar view
     * 
     * @param meta
     *            - Serialised meta-data sent with the request (null disables)
     * @return True once the reservation has been confirmed.
     */
    public Future<Boolean> confirm(String meta) {
        return confirm(meta, false);
    }

    /**
     * Confirms the reservation and refreshes the calendar view
     * 
     * @param meta
     *            - Serialised meta-data sent with the request (null disables)
     * @param group
     *            - If true, the group flag is sent with the request
     * @return True once the reservation has been confirmed.
     */
    public Future<Boolean> confirm(String meta, boolean group) {
        XmlStringWriter w = new XmlStringWriter();
        w.add("id", _r.toString());
        if (meta != null) {
            // The meta-data is written as the value of the request document and is left out when
            // null.
            w.setValue(meta, false);
        }
        if (group) {
            w.add("group", true);
        }
        return CONFIRM.call(w.document(), new ServiceTransform<Boolean>() {

            @Override
            public Boolean transform(XmlElement se, List<Output> outputs)
                    throws Throwable {
                // The reply content is not read; any reply counts as confirmed and triggers a
                // refresh.
                CalendarSystem.refresh();
                return true;
            }
        });
    }

    /**
     * Immediately cancels this reservation and refreshes the calendar view.
     */
    public void cancel() {
        // Clean up the ticket first as we want to make sure we don't think that
        // this has expired.
        if (_t != null) {
            _t.cancel();
            _t = null;
        }
        // Make call to cancel service
        XmlStringWriter w = new XmlStringWriter();
        w.add("id", _r.toString());
        CANCEL.call(w.document(), NullServiceTransform.VOID).then(
                new FutureResult<Void>() {

                    @Override
                    public void result(Void r) throws Throwable {
                        CalendarSystem.refresh();
                    }
                });
    }

    private void ticketHasExpired() {
        // Clearing the timer first stops further renewals, so later timer ticks cannot report
        // expiry again.
        if (_t != null) {
            _t.cancel();
            _t = null;
        }
        if (_els != null) {
            for (ReservationExpiredListener el : _els) {
                // Listeners receive this ticket, so they can reach the reservation through
                // reservation().
                el.expired(this);
            }
        }
    }

    public ReservationRef reservation() {
        return _r;
    }
}
