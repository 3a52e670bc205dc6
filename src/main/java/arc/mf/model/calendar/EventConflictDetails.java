/*
 * Holds the calendar entries that a server reply reports as conflicting, parsed from the reply's
 * conflicting-entry child elements.
 */
package arc.mf.model.calendar;

import arc.mf.client.xml.XmlElement;
import arc.mf.model.calendar.entry.CalendarEntry;

import java.util.ArrayList;
import java.util.Collection;

public class EventConflictDetails {
    private Collection<CalendarEntry> _conflictingEntries;

    public EventConflictDetails(Collection<CalendarEntry> conflictingEntries) {
        _conflictingEntries = conflictingEntries;
    }

    /**
     * Returns null rather than an empty result when the reply has no conflicting-entry elements.
     * Otherwise each element becomes a CalendarEntry, kept in reply order, and any parse failure
     * propagates to the caller.
     */
    public static EventConflictDetails from(XmlElement re) throws Throwable {
        Collection<XmlElement> ces = re.elements("conflicting-entry");
        if (ces == null || ces.isEmpty()) {
            return null;
        }
        Collection<CalendarEntry> entries = null;
        for (XmlElement ce : ces) {
            CalendarEntry entry = new CalendarEntry(ce);
            if (entries == null) {
                entries = new ArrayList<CalendarEntry>();
            }
            entries.add(entry);
        }
        return new EventConflictDetails(entries);
    }

    public Collection<CalendarEntry> conflictingEntries() {

        return _conflictingEntries;
    }
}
