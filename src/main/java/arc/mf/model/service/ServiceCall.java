package arc.mf.model.service;

import arc.mf.client.Output;
import arc.mf.client.ResponseHandler;
import arc.mf.client.ServiceRequest;
import arc.mf.client.future.Future;
import arc.mf.client.xml.XmlElement;
import arc.mf.session.Session;

import java.util.List;

/**
 * A call of a named service, run when the future starts. It completes with the transformed reply
 * (null without a transform) and fails with the service's error.
 */
public class ServiceCall<T> extends Future<T> {

    private String _service;
    private String _args;
    private ServiceTransform<T> _t;
    private ServiceRequest _request;

    public ServiceCall(String service, String args, ServiceTransform<T> t) {
        _service = service;
        _args = args;
        _t = t;
    }

    @Override
    protected void doFutureWork() {
        _request = Session.execute(null, _service, _args, null, 0, new ResponseHandler() {
            public void processResponse(XmlElement reply, List<Output> outputs) throws Throwable {
                setResult(_t == null ? null : _t.transform(reply, outputs));
            }

            public void processError(Throwable e) {
                setError(e);
            }
        }, false);
    }

    @Override
    protected void doAbort() {
        if (_request != null) {
            _request.abort();
        }
    }
}
