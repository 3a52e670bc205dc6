/*
 * Handle to one calendar, keyed by its cid. Its resolution hooks name the calendar.describe
 * service, pass the cid as the only argument and build a Calendar from the reply's calendar
 * element. Alongside the id it carries a display name, a visibility flag that masks that name, and
 * permission flags that callers such as CalendarTimeSpan fill in through the setters after
 * parsing. Static helpers list a calendar's entries over a date range and destroy a calendar;
 * after a destroy, the system event channel is asked to check for events at once.
 */
package arc.mf.model.calendar;

import arc.mf.client.Output;
import arc.mf.client.future.Future;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.dtype.CiteableId;
import arc.mf.model.calendar.entry.CalendarEntry;
import arc.mf.model.calendar.entry.CalendarEntryRef;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;
import arc.mf.object.ObjectRef;

import java.util.Date;
import java.util.List;

public class CalendarRef extends ObjectRef<Calendar> {

    /**
     * Service refs shared by all instances: DESTROY backs deleteCalendar and ENTRIES backs
     * entriesInRange.
     */
    public static ServiceRef DESTROY = new ServiceRef("calendar.destroy");
    public static ServiceRef ENTRIES = new ServiceRef("calendar.entry.list");
	
	public static final String OBJECT_NAME = "Calendar";
    
    private String _cid;
    private String _name;
    private String _assetId;
    private boolean _visible;
    private boolean _canDelete;
    private boolean _canModifyMeta;
    private boolean _canAddEntry;
    private boolean _canAddReservation;
    private boolean _canAddRecurrentEntry;
    private boolean _canAddRecurrentReservation;
    
    /**
     * Visible by default and with no asset id, so name() returns the given name.
     */
    public CalendarRef(String cid, String name) {
        this(cid, name, null, true); 
    }

    public CalendarRef(String cid, String name, String assetId, boolean visible) {
        _cid = cid;
        _name = name;
        _assetId = assetId;
        _visible = visible;
    }

    /**
     * Reads only the cid attribute, the name element and the visible attribute. A missing visible
     * attribute counts as false, so name() then returns the placeholder text. The asset id stays
     * null.
     */
    public CalendarRef(XmlElement ce) throws Throwable {
        _cid = ce.value("@cid");
        _name = ce.value("name");
        _visible = ce.booleanValue("@visible", false);
    }
    
    
    
    public CalendarRef(String cid) {
        this(cid, null, null, true);
    }
            
    /**
     * Leaves visibility false and there is no setter for it, so name() returns the placeholder
     * text whatever name is later set; the same holds for the no-argument constructor.
     */
    public CalendarRef(CiteableId cid) {
        _cid = cid.toString();
    }    

    public CalendarRef() {

    }

    public String id() {
        return _cid;
    }
    
    /**
     * Hidden calendars report a fixed placeholder instead of their name; id() is unaffected.
     */
    public String name() {
        if (!_visible) {
            return "Not Accessible";
        }
        return _name;
    }
    
    @Override
    protected void resolveServiceArgs(XmlStringWriter w) {
        w.add("cid", _cid);        
    }

    @Override
    protected String resolveServiceName() {
        return "calendar.describe";
    }

    @Override
    protected Calendar instantiate(XmlElement xe) throws Throwable {
        return new Calendar(xe.element("calendar"));
    }

    @Override
    public String referentTypeName() {
        return OBJECT_NAME;
    }

    @Override
    public String idToString() {
        return _cid;
    }

    /**
     * The entries of this calendar that overlap the range from start to end (half-open), as refs
     * already resolved; null when there are none.
     */
    public Future<List<CalendarEntryRef>> entriesInRange(Date start, Date end) {
        // The range bounds go to the service as the from and to dates, and each entry element of
        // the reply becomes a CalendarEntry wrapped in a CalendarEntryRef.
        XmlStringWriter w = new XmlStringWriter();
        w.add("cid", _cid);
        w.add("from", start);
        w.add("to", end);
        return ENTRIES.call(w.document(), new ServiceTransform<List<CalendarEntryRef>>() {

            @Override
            public List<CalendarEntryRef> transform(final XmlElement se, final List<Output> outputs) throws Throwable {
                return se.elements("entry", new Transformer<XmlElement, CalendarEntryRef>() {

                    @Override
                    protected CalendarEntryRef doTransform(final XmlElement ee) throws Throwable {
                        return new CalendarEntryRef(new CalendarEntry(ee));
                    }
                });
            }
        });
    }
    

    /**
     * Compares cids ignoring case, so "ABC" and "abc" match. Both cids must be non-null and c must
     * be non-null, or a NullPointerException follows. As an overload rather than an override of
     * equals(Object), it is chosen only when the argument's static type is CalendarRef.
     */
    public boolean equals(CalendarRef c) {
        if (_cid.equalsIgnoreCase(c._cid)) {
            return true;
        }
        return false;
    }
    
    /**
     * Destroys with force set to true. Once the reply is transformed the result is true without
     * reading the reply, and CalendarSystem.refresh first asks the event channel to check for
     * events at once.
     */
    public static Future<Boolean> deleteCalendar(CalendarRef cal) {
        XmlStringWriter w = new XmlStringWriter();
        w.add("cid", cal.id());
        w.add("force", "true");
        return DESTROY.call(w.document(), new ServiceTransform<Boolean>() {

            @Override
            public Boolean transform(final XmlElement se, final List<Output> outputs) throws Throwable {
                CalendarSystem.refresh();
                return true;
            }}                 
                );        
    }
    
    /**
     * Permission flags start as false and change only through these setters; nothing in this class
     * reads them from the server.
     */
    public void setCanDelete(boolean val)  {
        _canDelete = val;
    }
    
    
    public void setCanModifyMeta(boolean val)  {
        _canModifyMeta = val;        
    }
    
    public boolean canDelete() {
        return _canDelete;
    }
    public boolean canModifyMeta() {
        return _canModifyMeta;
    }
    
    
    public void setCanAddEntry(boolean val) {
        _canAddEntry = val;
    }
    
    public void setCanAddRecurrentEntry(boolean val) {
        _canAddRecurrentEntry = val;
    }
    
    public void setCanAddReservation(boolean val) {
        _canAddReservation = val;
    }
    
    public void setCanAddRecurrentReservation(boolean val) {
        _canAddRecurrentReservation = val;
    }

    public boolean canAddEntry() {
        return _canAddEntry;
    }
    
    public boolean canAddRecurrentEntry() {
        return _canAddRecurrentEntry;
    }
    
    public boolean canAddReservation() {
        return _canAddReservation;
    }
    
    public boolean canAddRecurrentreservation() {
        return _canAddRecurrentReservation;
    }
    
    public void setName(String value) {
        _name = value;        
    }

    public void setDescription(String value) {
        
        
    }
    
    /**
     * Writes only the name; the cid and the permission flags are left out.
     */
    public void save(XmlStringWriter w) {
        w.add("name", _name);        
    }    
}
