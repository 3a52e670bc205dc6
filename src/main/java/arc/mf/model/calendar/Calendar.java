package arc.mf.model.calendar;

import arc.mf.client.xml.XmlElement;

/**
 * The full description of one calendar, read from a calendar element: @cid, @name, @asset,
 * @visible, the permission flags and an optional description.
 */
public class Calendar {

    private CalendarRef _ref;
    private String _description;

    public Calendar(XmlElement ce) throws Throwable {
        if (ce == null) {
            throw new Exception("Missing calendar information");
        }
        _ref = new CalendarRef(ce.value("@cid"), ce.value("@name"), ce.value("@asset"), ce.booleanValue("@visible", false));
        _ref.setCanDelete(ce.booleanValue("can-delete", false));
        _ref.setCanModifyMeta(ce.booleanValue("can-modify-meta", false));
        _ref.setCanAddEntry(ce.booleanValue("can-add-entry", false));
        _ref.setCanAddReservation(ce.booleanValue("can-add-reservation", false));
        _ref.setCanAddRecurrentEntry(ce.booleanValue("can-add-recurrent-entry", false));
        _ref.setCanAddRecurrentReservation(ce.booleanValue("can-add-recurrent-reservation", false));
        _description = ce.value("description");
    }

    /**
     * A ref holding this calendar's cid, name, visibility and permission flags.
     */
    public CalendarRef ref() {
        return _ref;
    }

    public String description() {
        return _description;
    }
}
