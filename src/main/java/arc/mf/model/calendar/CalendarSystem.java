/*
 * Static hub that turns calendar system events into CalendarEventHandler callbacks. Subscribing
 * registers factories for seven calendar event types with SystemEventRegistry, builds one filter
 * per type, and, for the first handler, adds a single shared Subscriber to SystemEventChannel.
 * That subscriber is removed again once the last handler unsubscribes. Incoming events are matched
 * by class and passed on to every registered handler in subscription order. All state sits in
 * static fields, so handlers, filters and the subscriber are shared process-wide; supported()
 * separately asks the server whether calendar.describe exists and caches the answer.
 */
package arc.mf.model.calendar;

import arc.mf.client.Output;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.client.util.ListUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.event.Filter;
import arc.mf.event.Subscriber;
import arc.mf.event.SystemEvent;
import arc.mf.event.SystemEventChannel;
import arc.mf.event.SystemEventFactory;
import arc.mf.event.SystemEventRegistry;
import arc.mf.model.calendar.entry.event.CalendarCreate;
import arc.mf.model.calendar.entry.event.CalendarDestroy;
import arc.mf.model.calendar.entry.event.EntryAdd;
import arc.mf.model.calendar.entry.event.EntryModify;
import arc.mf.model.calendar.entry.event.EntryRemove;
import arc.mf.model.calendar.reservation.event.ReservationAdd;
import arc.mf.model.calendar.reservation.event.ReservationEventFilter;
import arc.mf.model.calendar.reservation.event.ReservationRemove;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;

import java.util.ArrayList;
import java.util.List;

public class CalendarSystem {
    
    
   

    /**
     * Used by supported() to ask the server whether a named service exists.
     */
    private static final ServiceRef SERVICE_EXISTS = new ServiceRef("service.exists");


    private static boolean _init = false;

    /**
     * Cached answer of supported(); null until a reply has been transformed.
     */
    private static Boolean _supported = null;
    
    /**
     * Registered handlers in subscription order; null until the first subscribe, which each
     * process method checks for.
     */
    private static List<CalendarEventHandler> _ehs;

    /**
     * The one subscriber added to SystemEventChannel; null before the first subscribe and after
     * the last unsubscribe.
     */
    private static Subscriber _s;
    
    /**
     * Filters that the subscriber hands to the event channel; built once and not rebuilt.
     */
    private static List<Filter> _efs;

    /**
     * Runs on every subscribe; both steps guard themselves, so repeated calls register nothing
     * twice.
     */
    private static void initialize() {

        if (_init) {
            return;
        }

        /*
         * Declare system event types.
         */
        declareSystemEvents();
        
        /*
         * Generates the filters
         */        
        declareFilters();

    }

    /**
     * Each type is added only when absent, so a factory already registered under the same name is
     * kept. Each factory parses the event XML into the class that the subscriber later tests with
     * instanceof.
     */
    private static void declareSystemEvents() {

        if (!SystemEventRegistry.contains("calendar.event.reservation.add")) {
            SystemEventRegistry.add("calendar.event.reservation.add", new SystemEventFactory() {
                @Override
                public SystemEvent instantiate(final String type, final XmlElement ee) throws Throwable {
                        return new ReservationAdd(ee);
                }  
            });            
        }
        if (!SystemEventRegistry.contains("calendar.event.reservation.remove")) {
            SystemEventRegistry.add("calendar.event.reservation.remove", new SystemEventFactory() {
                @Override
                public SystemEvent instantiate(final String type, final XmlElement ee) throws Throwable {
                    return new ReservationRemove(ee);
                }  
            });                        
        }
        if (!SystemEventRegistry.contains("calendar.event.entry.add")) {
            SystemEventRegistry.add("calendar.event.entry.add", new SystemEventFactory() {
                @Override
                public SystemEvent instantiate(final String type, final XmlElement ee) throws Throwable {
                    return new EntryAdd(ee);
                }  
            });                        
        }
        if (!SystemEventRegistry.contains("calendar.event.entry.remove")) {
            SystemEventRegistry.add("calendar.event.entry.remove", new SystemEventFactory() {
                @Override
                public SystemEvent instantiate(final String type, final XmlElement ee) throws Throwable {
                    return new EntryRemove(ee);
                }  
            });                        
        }
        if (!SystemEventRegistry.contains("calendar.event.entry.modify")) {
            SystemEventRegistry.add("calendar.event.entry.modify", new SystemEventFactory() {
                @Override
                public SystemEvent instantiate(final String type, final XmlElement ee) throws Throwable {
                    return new EntryModify(ee);
                }  
            });                        
        }
        
        if (!SystemEventRegistry.contains("calendar.event.calendar.create")) {
            SystemEventRegistry.add("calendar.event.calendar.create", new SystemEventFactory() {
                @Override
                public SystemEvent instantiate(final String type, final XmlElement ee) throws Throwable {
                    return new CalendarCreate(ee);
                }  
            });                        
        }
        if (!SystemEventRegistry.contains("calendar.event.calendar.destroy")) {
            SystemEventRegistry.add("calendar.event.calendar.destroy", new SystemEventFactory() {
                @Override
                public SystemEvent instantiate(final String type, final XmlElement ee) throws Throwable {
                    return new CalendarDestroy(ee);
                }  
            });                        
        }
        
               
    }

    /**
     * One filter per event type, using the same seven type names declared above; the subscriber
     * returns this very list from systemEventFilters.
     */
    private static void declareFilters() {
        if (_efs != null) {
            return;
        }
        _efs = new ArrayList<Filter>();
        _efs.add(new ReservationEventFilter("calendar.event.reservation.add"));
        _efs.add(new ReservationEventFilter("calendar.event.reservation.remove"));
        _efs.add(new ReservationEventFilter("calendar.event.entry.add"));
        _efs.add(new ReservationEventFilter("calendar.event.entry.remove"));
        _efs.add(new ReservationEventFilter("calendar.event.entry.modify"));
        _efs.add(new ReservationEventFilter("calendar.event.calendar.create"));
        _efs.add(new ReservationEventFilter("calendar.event.calendar.destroy"));        
    }

    /**
     * Once an answer is cached it comes back as an already completed future; otherwise
     * service.exists is called for calendar.describe and the reply's exists flag is stored. Calls
     * made before the first reply each reach the server.
     */
    public static Future<Boolean> supported() {
        if (_supported != null) {
            return new CompletedFuture<Boolean>(_supported);
        }
       
        XmlStringWriter w = new XmlStringWriter();
        w.add("service", "calendar.describe");
        return SERVICE_EXISTS.call(w.document(), new ServiceTransform<Boolean>() {

            @Override
            public Boolean transform(final XmlElement se, final List<Output> outputs) throws Throwable {

                _supported = se.booleanValue("exists");                    
                  return _supported;
            }}                 
                );
    }
    
    /**
     * Initialization comes first because the subscriber's filters are the list built there. The
     * subscriber is created and added only when this makes exactly one handler and none exists
     * yet, so later handlers share it.
     */
    public static void subscribe(CalendarEventHandler eh) {
       
        initialize();
        
        _ehs = ListUtil.addTo(_ehs, eh);
        
        if ( (_ehs.size() == 1) && (_s == null)) {
            SystemEventChannel.add(
                    createEventSubscriber());            
        }
    }
    
    /**
     * Drops the channel subscriber only when the handler was in the list and was the last one.
     * Clearing _s lets a later subscribe create and add a fresh subscriber, which reuses the
     * existing filters.
     */
    public static void unsubscribe(CalendarEventHandler eh) {
        
        if ( ( ListUtil.removeFrom(_ehs,eh)) && (_ehs.isEmpty()) && (_s != null)) {
            SystemEventChannel.remove(_s);
            _s = null;
        }
    }
    
    /**
     * Asks the system event channel to check for events immediately; deleteCalendar calls it after
     * a successful destroy.
     */
    public static void refresh() {
        SystemEventChannel.checkNow();
    }
    
    /**
     * Returns the existing subscriber if there is one; otherwise creates it and stores it in _s
     * before returning it.
     */
    private static Subscriber createEventSubscriber() {
        if (_s != null) {
            return _s;
        }
        _s = new Subscriber(){

            // The shared filter list, not a copy.
            @Override
            public List<Filter> systemEventFilters() {
                return _efs;
            }

            // Dispatches on the event's concrete class to the matching overload below; only the
            // first matching branch runs and events of any other class are ignored.
            @Override
            public void process(SystemEvent se) {
               
                if (se instanceof ReservationAdd) {
                    CalendarSystem.process((ReservationAdd) se);                    
                } else if (se instanceof ReservationRemove) {
                    CalendarSystem.process((ReservationRemove) se);                    
                } else if (se instanceof EntryAdd) {
                    CalendarSystem.process((EntryAdd) se);
                } else if (se instanceof EntryRemove) {
                    CalendarSystem.process((EntryRemove) se);
                } else if (se instanceof EntryModify) {
                    CalendarSystem.process((EntryModify) se);
                } else if (se instanceof CalendarCreate) {
                    CalendarSystem.process((CalendarCreate) se);
                } else if (se instanceof CalendarDestroy) {
                    CalendarSystem.process((CalendarDestroy) se);
                }
            }
            
        };
        return _s;
    }
    
    /**
     * Each overload returns early when no handler has ever subscribed, then passes the event's
     * payload to every handler in subscription order.
     */
    private static void process(ReservationAdd ra) {
       if (_ehs == null) {
           return;
       }
       for (CalendarEventHandler eh : _ehs) {
          eh.added(ra.events()); 
       }        
    }
    
    private static void process(ReservationRemove rr) {
        if (_ehs == null) {
             return;
         }
         for (CalendarEventHandler eh : _ehs) {
            eh.removed(rr.events()); 
         }        
     }
    
    /**
     * Entry events go to the List overloads of added and removed; reservation events use the
     * Collection overloads.
     */
    private static void process(EntryAdd r) {
        if (_ehs == null) {
             return;
         }
         for (CalendarEventHandler eh : _ehs) {
            eh.added(r.entries()); 
         }        
     }

    private static void process(EntryRemove r) {
        if (_ehs == null) {
             return;
         }
         for (CalendarEventHandler eh : _ehs) {
            eh.removed(r.entries()); 
         }        
     }

    private static void process(EntryModify r) {
        if (_ehs == null) {
             return;
         }
         for (CalendarEventHandler eh : _ehs) {
            eh.modified(r.entry()); 
         }        
     }
    
    /**
     * A created calendar arrives as a CalendarRef and goes to the added(CalendarRef) overload.
     */
    private static void process(CalendarCreate r) {
        if (_ehs == null) {
             return;
         }
         for (CalendarEventHandler eh : _ehs) {
            eh.added(r.calendar()); 
         }        
     }    

    private static void process(CalendarDestroy r) {
        if (_ehs == null) {
             return;
         }
         for (CalendarEventHandler eh : _ehs) {
            eh.destroyed(r.calendar()); 
         }        
     }    
}
