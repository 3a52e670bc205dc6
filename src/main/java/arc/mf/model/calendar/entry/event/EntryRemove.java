/*
 * Parses a calendar entry-remove system event from XML and exposes the removed CalendarEntry
 * objects through entries().
 */
package arc.mf.model.calendar.entry.event;

import arc.mf.client.xml.XmlElement;
import arc.mf.event.SystemEvent;
import arc.mf.model.calendar.entry.CalendarEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EntryRemove extends SystemEvent {

    public static final String EVENT_TYPE = "calendar.event.entry.remove";
    
    /**
     * This is null unless the event XML has at least one entry child, and entries() hands this
     * list out directly.
     */
    private List<CalendarEntry> _entries;
    
    public EntryRemove(XmlElement ee) throws Throwable {
        super(EVENT_TYPE, null);
        Collection<XmlElement> xes = ee.elements("entry");
        if ((xes != null) && (!xes.isEmpty())) {
            // The list gets a single CalendarEntry, parsed from ee.element("entry").
            CalendarEntry ce = new CalendarEntry(ee.element("entry"));
            if (_entries == null) {
                _entries = new ArrayList<CalendarEntry>();
            }
            _entries.add(ce);
        }
    }
    
    public List<CalendarEntry> entries() {
        return _entries;
    }
}
