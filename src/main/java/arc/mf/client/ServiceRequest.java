/*
 * Tracks one service request by its id and service name, and holds the HTTP request once
 * setRequest is called. abort() marks the handle, cancels that HTTP request if one was set, and
 * sends request.abort with the id. status() sends request.status with the id and passes the
 * handler a ServiceTask built from the reply's task element.
 */
package arc.mf.client;

import arc.mf.client.xml.XmlElement;
import arc.mf.session.Session;
import arc.mf.session.ServiceResponseHandler;

import com.google.gwt.http.client.Request;

import java.util.List;

/**
 * The handle on one request in flight.
 */
public class ServiceRequest {

    private long _id;
    private String _service;
    private Request _request;
    private boolean _aborted;

    public ServiceRequest(long id, String service) {
        _id = id;
        _service = service;
    }

    public long id() {
        return _id;
    }

    public String service() {
        return _service;
    }

    public void setRequest(Request r) {
        _request = r;
    }

    public boolean aborted() {
        return _aborted;
    }

    /**
     * Stops waiting, so no handler is called, and tells the server to abort the request.
     */
    public void abort() {
        // The flag is set even when setRequest was never called, so aborted() is true whether or
        // not there was an HTTP request to cancel.
        _aborted = true;
        if (_request != null) {
            _request.cancel();
        }
        Session.execute("request.abort", "<id>" + _id + "</id>", null);
    }

    public void status(final ServiceStatusHandler h) {
        Session.execute("request.status", "<id>" + _id + "</id>", new ServiceResponseHandler() {
            @Override
            public void processResponse(XmlElement xe, List<Output> outputs) throws Throwable {
                // A reply without a task element is passed on as null, which the handler reads as
                // a request the server no longer knows.
                XmlElement te = xe.element("task");
                h.status(te == null ? null : new ServiceTask(te));
            }
        });
    }
}
