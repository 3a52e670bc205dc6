/*
 * Reads scheduled events from XML. The static events method maps each element found at a path
 * under a parent to one ScheduledEvent, which holds the element's id, name, time and description.
 * The fields have no setters.
 */
package arc.mf.model.event;

import arc.mf.client.xml.XmlElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An event scheduled on an asset or a namespace.
 */
public class ScheduledEvent {

    private long _id;
    private String _name;
    private Date _time;
    private String _description;

    /**
     * Private, so instances are made only by events.
     */
    private ScheduledEvent(XmlElement xe) throws Throwable {
        _id = xe.longValue("@id");
        _name = xe.value("name");
        _time = xe.dateValue("time");
        _description = xe.value("description");
    }

    /**
     * One per element at path, or null when there is none.
     */
    public static List<ScheduledEvent> events(XmlElement parent, String path) throws Throwable {
        List<XmlElement> es = parent.elements(path);
        if (es == null) {
            return null;
        }
        // Sized to the element count, since exactly one event is made per element.
        List<ScheduledEvent> events = new ArrayList<ScheduledEvent>(es.size());
        for (XmlElement e : es) {
            // A throw while reading any element propagates out of events, so the caller never gets
            // a partial list.
            events.add(new ScheduledEvent(e));
        }
        return events;
    }

    public long id() {
        return _id;
    }

    public String name() {
        return _name;
    }

    public Date time() {
        return _time;
    }

    public String description() {
        return _description;
    }
}
