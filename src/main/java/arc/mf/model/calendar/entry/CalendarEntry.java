/*
 * A calendar entry built from an XML element. To the superclass time span it adds an id, an asset
 * id, a creation time, a metadata element and an optional display colour. saveTo writes the entry
 * back inside an event element, and the comparison methods check whether two entries share a span
 * or a recurrence.
 */
package arc.mf.model.calendar.entry;

import arc.gui.gwt.colour.RGB;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.calendar.CalendarGUIPreference;
import arc.mf.model.calendar.CalendarTimeSpan;
import arc.mf.model.calendar.Recurrence;

import java.util.Date;

/**
 * Represents a calendar entry.
 */
public class CalendarEntry extends CalendarTimeSpan {

    /**
     * Taken from the id attribute; recurrentInstanceID reads the part after its first colon.
     */
    private String _id;
    private String _assetCid;
    private CalendarGUIPreference _guiPref;
    private Date _ctime;
    private XmlElement _meta;

    public CalendarEntry(XmlElement ee) throws Throwable {
        super(ee);
        init(ee);
    }

    public CalendarEntry() {
        super();

    }

    /**
     * The GUI preference is parsed only when a gui-preference child is present, so otherwise
     * preferredColor returns null.
     */
    private void init(XmlElement ee) throws Throwable {
        _id = ee.value("@id");
        _assetCid = ee.value("@assetCid");
        _meta = ee.element("meta");
        _ctime = ee.dateValue("ctime");
        XmlElement ge = ee.element("gui-preference");
        if (ge != null) {
            _guiPref = CalendarGUIPreference.from(ge);
        }
    }

    public String id() {
        return _id;
    }

    public String assetCid() {
        return _assetCid;
    }

    public RGB preferredColor() {
        if (_guiPref != null) {
            return _guiPref.color();
        }

        return null;
    }

    public Date createTime() {
        return _ctime;
    }

    public XmlElement meta() {
        return _meta;
    }

    public void setMeta(XmlElement meta) {
        _meta = meta;

    }

    /**
     * The metadata element is written after the event element closes, as its sibling rather than
     * its child.
     */
    public void saveTo(XmlStringWriter w, boolean excludeCalendars) {
        w.push("event");
        super.save(w, excludeCalendars);
        w.pop();
        if (_meta != null) {
            w.add(_meta);
        }
    }

    public void saveTo(XmlStringWriter w) {
        saveTo(w, false);
    }

    public boolean hasMeta() {
        if (_meta != null) {
            return true;
        }
        return false;
    }

    /**
     * Two spans match when each end is either null on both sides or equal by compareTo. A null end
     * on one side against a set date on the other does not match.
     */
    public boolean hasSameSpanAs(CalendarEntry otherEntry) {

        if ((start() == null) && (otherEntry.start() != null)) {
            return false;
        }

        if ((end() == null) && (otherEntry.end() != null)) {
            return false;
        }

        if ((start() != null) && (otherEntry.start() == null)) {
            return false;

        }
        if ((end() != null) && (otherEntry.end() == null)) {
            return false;
        }

        if ((start() != null) && (start().compareTo(otherEntry.start()) != 0)) {
            return false;
        }

        if ((end() != null) && (end().compareTo(otherEntry.end()) != 0)) {
            return false;
        }
        return true;

    }

    /**
     * Returns the text after the first colon of a recurring entry's id: "e12:7" gives "7" and
     * "a:b:c" gives "b:c". An id without a colon, or one ending in a colon, gives null.
     */
    public String recurrentInstanceID() {
        if (!hasRecurrance()) {
            return null;
        }
        String tid = id();
        if ((tid == null) || (tid.isEmpty())) {
            return null;
        }

        int idx = tid.indexOf(":");
        if (idx == -1) {
            return null;
        }

        if (idx == tid.length() - 1) {
            return null;
        }

        tid = tid.substring(idx + 1);

        return tid;

    }

    /**
     * Two entries without recurrence never match, while a pair where only one has a recurrence
     * counts as a match. The rules are compared only when both entries have one.
     */
    public boolean hasSameRecurrenceRule(CalendarEntry entry) {
        if (!hasRecurrance() && !entry.hasRecurrance()) {
            return false;
        }

        if (!hasRecurrance() && entry.hasRecurrance()) {
            return true;
        }

        if (hasRecurrance() && !entry.hasRecurrance()) {
            return true;
        }

        Recurrence thisRecurrence = this.recurrence();
        Recurrence otherRecurrence = entry.recurrence();

        return thisRecurrence.hasSameRecurrenceRule(otherRecurrence);

    }

    /**
     * Follows the same cases as hasSameRecurrenceRule but compares the full recurrence with
     * isSameAs.
     */
    public boolean hasSameRecurrence(CalendarEntry entry) {

        if (!hasRecurrance() && !entry.hasRecurrance()) {
            return false;
        }

        if (!hasRecurrance() && entry.hasRecurrance()) {
            return true;
        }

        if (hasRecurrance() && !entry.hasRecurrance()) {
            return true;
        }

        Recurrence thisRecurrence = this.recurrence();
        Recurrence otherRecurrence = entry.recurrence();

        return thisRecurrence.isSameAs(otherRecurrence);

    }

}
