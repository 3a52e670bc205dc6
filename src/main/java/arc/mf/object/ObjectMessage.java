/*
 * Base for one-shot service commands. A subclass supplies the service name, writes the arguments
 * and turns the reply into a result. send writes the arguments, executes the service on the
 * subclass's route and passes the instantiated result to the handler. Failures are reported under
 * the object's type name and id.
 */
package arc.mf.object;

import arc.mf.client.Output;
import arc.mf.client.ResponseHandler;
import arc.mf.client.ServerRoute;
import arc.mf.client.util.UnhandledException;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.client.xml.XmlWriter;
import arc.mf.session.Session;

import java.util.List;

/**
 * A one-shot command to a service, with a typed result.
 */
public abstract class ObjectMessage<T> {

    protected ObjectMessage() {
    }

    protected abstract String messageServiceName();

    protected abstract void messageServiceArgs(XmlWriter w);

    protected abstract T instantiate(XmlElement reply) throws Throwable;

    protected abstract String objectTypeName();

    protected abstract String idToString();

    protected ServerRoute serverRoute() {
        return null;
    }

    /**
     * A null rh sends and forgets.
     */
    public void send(final ObjectMessageResponse<T> rh) {
        XmlStringWriter w = new XmlStringWriter();
        // Arguments are written fresh on each send, so a message can be sent more than once.
        messageServiceArgs(w);
        Session.execute(serverRoute(), messageServiceName(), w.document(), null, 0, new ResponseHandler() {
            public void processResponse(XmlElement reply, List<Output> outputs) throws Throwable {
                // instantiate runs even when rh is null, so a reply is always parsed.
                T r = instantiate(reply);
                if (rh != null) {
                    // A throw from the handler is reported instead of escaping the response
                    // callback.
                    try {
                        rh.responded(r);
                    } catch (Throwable t) {
                        UnhandledException.report(objectTypeName() + " " + idToString(), t);
                    }
                }
            }

            public void processError(Throwable e) {
                if (rh != null) {
                    rh.failed(e);
                }
                // Reported whether or not a handler exists, after the handler's failed method has
                // run.
                UnhandledException.report(objectTypeName() + " " + idToString(), e);
            }
        }, false);
    }
}
