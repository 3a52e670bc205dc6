/*
 * Mutable description of a span of time on a calendar. The XML constructor parses a server
 * description: the owning and sharing calendars with their permission flags, the start and end
 * instants, type, label, description, exclusivity, permission flags for the span itself, an
 * optional recurrence rule and flags for recurrent instances. The setters change the editable
 * fields, and save writes those back as service arguments. overlaps and startsWithin test the span
 * against a date range.
 */
package arc.mf.model.calendar;

import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.authentication.UserRef;

import java.util.Collection;
import java.util.Date;

public class CalendarTimeSpan {
    
    public static enum Access {
        NONE,
        MODIFY
    }
    private CalendarRef _ownerCalendar;
    private Collection<CalendarRef> _shareCalendars;
    private Date _start;
    private Date _end;
    private String _type;
    private String _label;
    private String _description;
    private boolean _exclusive;
    /**
     * Null when the description had no recurrence element, which hasRecurrance reports as false.
     */
    private Recurrence _recurrance;
    private UserRef _owner;
    private Access _access;
    private boolean _canDelete;
    private boolean _canModifySpan;
    private boolean _canModifyMeta;
    private boolean _canConfirm;
    private boolean _canRenew;
    private boolean _canCancel;    
    /**
     * Read from recurrent-instance, first-instance and instance-exception; each defaults to false
     * and has no setter.
     */
    private boolean _synthesized;
    private boolean _firstInstance;
    private boolean _instanceException;


    public CalendarTimeSpan() {
        
    }
    
    /**
     * A calendar child element is required; without it an exception is thrown before any field is
     * set.
     */
    public CalendarTimeSpan(XmlElement xe) throws Throwable {
       
        XmlElement cale = xe.element("calendar");
        if (cale == null) {
            throw new Exception("Missing Calendar inforamtion");
        }
        
        // The owner ref is built from attributes of the calendar element, so its visibility is
        // false when @visible is absent; its permission flags are then copied from that element's
        // children.
        _ownerCalendar = new CalendarRef(cale.value("@cid"), cale.value("@name"),cale.value("@asset"), cale.booleanValue("@visible", false));
        populateCalendarDetails(_ownerCalendar, cale);
                
        // Each shared-with element becomes a ref in the same way as the owner.
        _shareCalendars = xe.elements("shared-with", 
                new Transformer<XmlElement, CalendarRef>() {

                    @Override
                    protected CalendarRef doTransform(final XmlElement sce) throws Throwable {
                            CalendarRef cRef = new CalendarRef(sce.value("@cid"), sce.value("@name"), sce.value("@asset"), sce.booleanValue("@visible", false));
                            populateCalendarDetails(cRef, sce);
                            return cRef;
                    }}                 
            );
                
        
        // Times come as millisecond counts in the time attribute of start and end and are
        // converted with Date(long).
        _start = new Date(xe.longValue("start/@time"));
        _end = new Date(xe.longValue("end/@time"));
        _type = xe.value("type");
        _label = xe.stringValue("label");
        _description = xe.stringValue("description");
        _exclusive = xe.booleanValue("exclusive", false);
        
        // Permissions on the span itself, each false when its element is missing.
        _canDelete = xe.booleanValue("can-delete", false);
        _canModifyMeta = xe.booleanValue("can-modify-meta", false);
        _canModifySpan = xe.booleanValue("can-modify-span", false);
        _canConfirm = xe.booleanValue("can-confirm", false);
        _canRenew = xe.booleanValue("can-renew", false);
        _canCancel = xe.booleanValue("can-cancel", false);
        
        XmlElement re = xe.element("recurrence");
        if (re  != null) {
            // The rule takes a frequency and unit, the pattern start and end, the span start and a
            // termination scheme; instances and endSpan stay null unless
            // terminate-after-occurrences or terminate-on-date is present.
            Integer freq = re.intValue("frequency");
            Recurrence.Unit unit = Recurrence.Unit.from(re.value("unit"));
            Date startPattern = new Date(re.longValue("start-pattern/@time"));
            Date endPattern = new Date(re.longValue("end-pattern/@time"));
            Date startSpan = new Date(re.longValue("start-span/@time"));
            String terminationScheme = re.value("termination-scheme");            
            Integer instances = null;
            if (re.element("terminate-after-occurrences") != null) {
                instances = re.intValue("terminate-after-occurrences");
            }
            Date endSpan = null;
            if (re.element("terminate-on-date") != null) {
                endSpan = new Date(re.longValue("terminate-on-date/@time"));
            }
            
            Recurrence r = new Recurrence(freq, unit,
                    startPattern, 
                    endPattern, 
                    startSpan, 
                    endSpan, 
                    instances,
                    terminationScheme
                    );
            
            // An on-constraint element adds its order and type to the rule before the rule is
            // stored.
            XmlElement onConstraint = re.element("on-constraint");
            if (onConstraint != null) {

               r.setOnConstraint(onConstraint.value("order"), onConstraint.value("type"));
            }
            setRecurrance(r);
        }
        
        _synthesized = xe.booleanValue("recurrent-instance", false);
        _firstInstance = xe.booleanValue("first-instance", false);
        _instanceException = xe.booleanValue("instance-exception", false);
    }    
    
    
    /**
     * Copies six permission flags from the calendar element's children onto the ref, each false
     * when its element is absent.
     */
    private void populateCalendarDetails(CalendarRef cRef, XmlElement ce) throws Throwable {
        cRef.setCanDelete(ce.booleanValue("can-delete", false));
        cRef.setCanModifyMeta(ce.booleanValue("can-modify-meta", false));
        cRef.setCanAddEntry(ce.booleanValue("can-add-entry", false));
        cRef.setCanAddReservation(ce.booleanValue("can-add-reservation", false));
        cRef.setCanAddRecurrentEntry(ce.booleanValue("can-add-recurrent-entry", false));
        cRef.setCanAddRecurrentReservation(ce.booleanValue("can-add-recurrent-reservation", false));        
    }

    public CalendarRef ownerCalendar() {
        return _ownerCalendar;
    }

    public void setOwnerCalendar(CalendarRef cal) {
        _ownerCalendar = cal;
    }
    

    public boolean hasOwnerCalendar() {
        if (_ownerCalendar != null) {
            return true;
        }
        return false;
    } 
    public Collection<CalendarRef> shareCalendars() {
        return _shareCalendars;
    }    
    
    public void setShareCalendars(Collection<CalendarRef> cals) {
        _shareCalendars = cals;
    }

    public Date start() {
        return _start;
    }

    public void setStart(Date start) {
       _start = start;
    }

    public Date end() {
        return _end;
    }    
    
    public void setEnd(Date end) {
        _end = end;
     }

    public String type(){
        return _type;
    }
    
    public void setType(String val) {
        _type = val;
    }
    
    public String label() {
        return _label;
    }

    public void setLabel(String val) {
        _label = val;
    }
    
    public String description() {
        return _description;
    }
    public void setDescription(String val) {
        _description = val;
    }
    
    /**
     * With excludeCalendars false the owner calendar must be set, since its id is written without
     * a check; share calendars follow as repeated share-with arguments. Null start, end, type,
     * label and description are left out, exclusive is always written, and a recurrence writes its
     * own arguments last.
     */
    public void save(XmlStringWriter w, boolean excludeCalendars) {


        if (!excludeCalendars) {
            w.add("calendar", _ownerCalendar.id());

            if (hasShareCalendars()) {
                for (CalendarRef c : _shareCalendars) {
                    w.add("share-with", c.id());
                }
            }
        }
        if (_start != null) {
            w.add("start", _start);
        }
        if (_end != null) {
            w.add("end", _end);
        }
        if (_type != null) {
            w.add("type",_type);
        }
        if (_label != null) {
            w.add("label", _label);                    
        }
        if (_description != null) {
            w.add("description", _description);                    
        }
        w.add("exclusive", _exclusive);
        
        if (_recurrance != null) {
            _recurrance.saveTo(w);
        }
    }
    
    /**
     * Same as save(w, false), so calendars are included.
     */
    public void save(XmlStringWriter w) {
        save(w, false);
    }

    /**
     * Half-open overlap: true only when e is after the start and s is before the end. For a 10:00
     * to 11:00 span, 11:00 to 12:00 gives false because s equals the end, 9:00 to 10:00 gives
     * false because e equals the start, and 10:30 to 10:45 gives true. Start and end must be set.
     */
    public boolean overlaps(Date s, Date e) {
        
        if (e.compareTo(_start) <= 0) {
            return false;
        }
        if (s.compareTo(_end) >= 0) {
            return false;
        }
         return true;  
    }

    public boolean hasShareCalendars() {
        if ((_shareCalendars != null) && (!_shareCalendars.isEmpty())) {
            return true;
        }

        return false;
    }
    
    public boolean canDelete() {
        return _canDelete;
    }

    public boolean canModifySpan() {
        return _canModifySpan;
    }

    public boolean canModifyMeta() {
        return _canModifyMeta;
    }
    
    public boolean canConfirm() {
        return _canConfirm;
    }    

    public boolean canCancel() {
        return _canCancel;
    }    

    public boolean canRenew() {
        return _canRenew;
    }    
    
    
    /**
     * Tests only the start against the closed range from s to e. For a start of 10:00, the range
     * 9:00 to 10:00 gives true because both bounds count, while 10:01 to 11:00 gives false.
     */
    public boolean startsWithin(Date s, Date e) {
        if (_start.compareTo(e) > 0) {
            return false;
        }
        if (_start.compareTo(s) < 0) {
            return false;
        }
        return true;             
    }

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    public Boolean exclusive() {
        return _exclusive;        
    }
    
    /**
     * The argument is unboxed into the primitive field, so a null value throws a
     * NullPointerException.
     */
    public void setExclusive(Boolean value) {
        _exclusive = value;
    }
    
    /**
     * Replaces the rule that save writes; null removes it.
     */
    public void setRecurrance(Recurrence recurrance) {
       _recurrance = recurrance; 
    }
    
    public boolean hasRecurrance() {
        if (_recurrance != null) {
            return true;
        }
        return false;
    }
    
    public Recurrence recurrence() {
        return _recurrance;
    }
    
    public boolean synthesized() {
        return _synthesized;
    }

    public boolean markedAsFirstInstance() {
        return _firstInstance;
    }

    public boolean instanceException() {
        return _instanceException;
    }
}
