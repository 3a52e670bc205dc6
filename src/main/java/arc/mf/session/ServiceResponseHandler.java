/*
 * Subclasses supply only processResponse. Failures, including exceptions that Session catches from
 * processResponse, are reported under a fixed context.
 */
package arc.mf.session;

import arc.mf.client.Output;
import arc.mf.client.ResponseHandler;
import arc.mf.client.util.UnhandledException;
import arc.mf.client.xml.XmlElement;

import java.util.List;

/**
 * A ResponseHandler that reports failures.
 */
public abstract class ServiceResponseHandler implements ResponseHandler {

    public abstract void processResponse(XmlElement reply, List<Output> outputs) throws Throwable;

    public void processError(Throwable e) {
        UnhandledException.report("Service request", e);
    }
}
