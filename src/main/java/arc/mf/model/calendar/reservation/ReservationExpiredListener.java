package arc.mf.model.calendar.reservation;

/**
 * Told when a ticket's renewal fails, so the reservation has lapsed.
 */
public interface ReservationExpiredListener {

    void expired(ReservationTicket ticket);
}
