package arc.mf.model.service;

import arc.mf.client.Output;
import arc.mf.client.ProgressHandler;
import arc.mf.client.ResponseHandler;
import arc.mf.client.ServiceRequest;
import arc.mf.client.future.Future;
import arc.mf.client.file.LocalFile;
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
	private List<LocalFile> _inputs;
	private ProgressHandler _ph;

	public ServiceCall(String service, String args, ServiceTransform<T> t) {
		_service = service;
		_args = args;
		_t = t;
	}

	/**
	 * Uploads inputs with the call; ph, which may be null, is told of the bytes sent.
	 */
	public ServiceCall<T> setInputs(List<LocalFile> inputs, ProgressHandler ph) {
		_inputs = inputs;
		_ph = ph;
		return this;
	}

	@Override
	protected void doFutureWork() {
		_request = Session.execute(null, _service, _args, _inputs, 0, new ResponseHandler() {
			public void processResponse(XmlElement reply, List<Output> outputs) throws Throwable {
				if (_ph != null && _inputs != null) {
					// The whole body has been sent once the reply comes.
					long size = 0;
					for (LocalFile f : _inputs) {
						size += f.length();
					}
					_ph.progress(size, size);
				}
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
