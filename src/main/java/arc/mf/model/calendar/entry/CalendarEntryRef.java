/*
 * A lazy reference to a calendar entry by id. Resolving it calls the calendar.entry.describe
 * service with the id and builds a CalendarEntry from the reply. destroy removes the entry through
 * calendar.entry.remove, which takes the asset id rather than the entry id, so a reference made
 * from an id alone resolves first to learn it.
 */
package arc.mf.model.calendar.entry;

import arc.mf.client.future.DerivativeFuture;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;
import arc.mf.client.future.FutureResultOrError;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.calendar.CalendarSystem;
import arc.mf.model.service.NullServiceTransform;
import arc.mf.model.service.ServiceRef;
import arc.mf.object.ObjectRef;

public class CalendarEntryRef extends ObjectRef<CalendarEntry> {

    /**
     * A single service reference shared by every destroy call.
     */
    private final static ServiceRef DESTROY = new ServiceRef("calendar.entry.remove");
    public final static String OBJECT_TYPE = "Calendar Entry";

    private String _id;
    private String _assetCid;

    /**
     * _assetCid stays null here until destroy reads it from the resolved entry.
     */
    public CalendarEntryRef(String id) {
        _id = id;
    }

    /**
     * Building from a loaded entry keeps both ids, so destroy can call the remove service at once.
     */
    public CalendarEntryRef(CalendarEntry entry) {
        super(entry);
        _id = entry.id();
        _assetCid = entry.assetCid();
    }

    public String id() {
        return _id;
    }

    public String assetCid() {
        return _assetCid;
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) {
        w.add("id", _id);
    }

    @Override
    protected String resolveServiceName() {
        return "calendar.entry.describe";
    }

    @Override
    protected CalendarEntry instantiate(XmlElement xe) throws Throwable {
        return new CalendarEntry(xe);
    }

    @Override
    public String referentTypeName() {
        return OBJECT_TYPE;
    }

    @Override
    public String idToString() {
        return _id;
    }

    /**
     * Sends the asset id as the id argument of calendar.entry.remove, resolving the entry first
     * when the asset id is not known. CalendarSystem.refresh runs only after the call succeeds.
     */
    public Future<Void> destroy() {
        if (_assetCid == null) {
            // Resolves the entry, stores its asset id, then calls destroy again. With the asset id
            // now set, that call goes straight to the remove service, and its result or error is
            // passed on to the returned future.
            return resolveInFuture().then(new DerivativeFuture<CalendarEntry, Void>() {
                @Override
                protected void doFutureWork() throws Throwable {
                    _assetCid = past().result().assetCid();
                    destroy().then(new FutureResultOrError<Void>() {
                        public void result(Void r) {
                            setResult(null);
                        }

                        public boolean error(Throwable e) {
                            setError(e);
                            return false;
                        }
                    });
                }
            });
        }
        // Reached only when the asset id is known; the remove service takes it under the argument
        // name id.
        XmlStringWriter w = new XmlStringWriter();
        w.add("id", _assetCid);

        return DESTROY.call(w.document(), NullServiceTransform.VOID)
                .then(new FutureResult<Void>() {

                    @Override
                    public void result(Void rslt) throws Throwable {
                        // cause refresh.
                        CalendarSystem.refresh();

                    }
                });
    }

}
