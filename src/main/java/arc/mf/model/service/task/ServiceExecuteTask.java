/*
 * Describes a DTITask that runs a server service. One constructor gathers the request, which
 * createServiceArgs writes out when the task is created; the other rebuilds a task from the
 * element the server reports, reading its phase, upload, service and download counters and its
 * result. Progress is worked out from the counters that belong to the current phase.
 */
package arc.mf.model.service.task;

import arc.mf.client.dti.task.DTITask;
import arc.mf.client.dti.task.DTITaskCreateHandler;
import arc.mf.client.file.LocalFile;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;

public class ServiceExecuteTask extends DTITask {

	public static final String TYPE = "service.execute";

	public static enum Phase {
		PREPARING, SENDING, EXECUTING, RECEIVING, COMPLETE, ABORTED, FAILED
	}

	private String _name;
	private String _description;
	private String _service;
	private XmlElement _args;
	private String _in;
	private String _inType;
	private LocalFile _out;
	private ServiceExecuteControls _ec;

	private Phase _phase;
	private long _totalNbUploaded;
	private long _totalSizeUploaded;
	private long _totalSizeToUpload;
	private long _totalNbDownloaded;
	private long _totalSizeDownloaded;
	private long _totalSizeToDownload;
	private long _totalNbDecompressed;
	private long _totalSizeDecompressed;

	private ServiceStatus _serviceStatus;

	private XmlElement _re;

	/**
	 * Builds a task that does not yet exist on the server, so phase, status and result stay null.
	 * ec must not be null, because createServiceArgs always reads it.
	 */
	public ServiceExecuteTask(String name, String description, String service, XmlElement args, String in, String inType, LocalFile out, ServiceExecuteControls ec) {
		_name = name;
		_description = description;
		_service = service;
		_args = args;
		_in = in;
		_inType = inType;
		_out = out;
		_ec = ec;
		_phase = null;
		_serviceStatus = null;
		_re = null;
	}

	/**
	 * Counters missing from the progress element default to zero. The phase text must match a
	 * Phase name exactly, because valueOf is case-sensitive.
	 */
	public ServiceExecuteTask(long id, DTITask.State state, XmlElement xe) throws Throwable {
		super(id, state, xe);
		_name = xe.value("name");
		_description = xe.value("description");
		String phase = xe.value("phase");
		if (phase != null) {
			_phase = Phase.valueOf(phase);
		}
		XmlElement pe = xe.element("progress");
		if (pe != null) {
			_totalNbUploaded = pe.longValue("uploaded/count", 0L);
			_totalSizeUploaded = pe.longValue("uploaded/size", 0L);
			// The upload total is read from the of attribute on the uploaded size element.
			_totalSizeToUpload = pe.longValue("uploaded/size/@of", 0L);

			XmlElement se = pe.element("service");
			if (se != null) {
				_serviceStatus = new ServiceStatus(se);
			}

			_totalNbDownloaded = pe.longValue("downloaded/count", 0L);
			_totalSizeDownloaded = pe.longValue("downloaded/size", 0L);
			_totalSizeToDownload = pe.longValue("downloaded/size/@of", 0L);

			// Progress is a percentage taken from the active phase, e.g. SENDING with 50 of 200
			// bytes uploaded gives 25.0. Other phases do not set progress here.
			if (_phase != null) {
				switch (_phase) {
				case SENDING:
					setProgress((double) _totalSizeUploaded / (double) _totalSizeToUpload * 100.0);
					break;
				case EXECUTING:
					if (_serviceStatus != null) {
						// The status gives a fraction, so 3 of 4 completed becomes 75.0.
						setProgress(_serviceStatus.progress() * 100.0);
					}
					break;
				case RECEIVING:
					setProgress((double) _totalSizeDownloaded / (double) _totalSizeToDownload * 100.0);
					break;
				default:
				}
			}

			_totalNbDecompressed = pe.longValue("decompressed/count", 0L);
			_totalSizeDecompressed = pe.longValue("decompressed/size", 0L);
		}

		_re = xe.element("result");
	}

	@Override
	public String type() {
		return TYPE;
	}

	@Override
	public String userFriendlyTypeName() {
		return _name;
	}

	@Override
	public String description() {
		return _description;
	}

	@Override
	public boolean willReportProgress() {
		return true;
	}
	
	public Phase phase() {
		return _phase;
	}
	
	public long totalNbUploaded() {
		return _totalNbUploaded;
	}

	public long totalSizeUploaded() {
		return _totalSizeUploaded;
	}
	
	public ServiceStatus serviceStatus() {
		return _serviceStatus;
	}

	public long totalNbDownloaded() {
		return _totalNbDownloaded;
	}

	public long totalSizeDownloaded() {
		return _totalSizeDownloaded;
	}

	public long totalNbDecompressed() {
		return _totalNbDecompressed;
	}
	
	public long totalSizeDecompressed() {
		return _totalSizeDecompressed;
	}

	public XmlElement result() {
		return _re;
	}

	/**
	 * Builds the task and calls create with the handler before returning it, so creation has
	 * already begun when the caller gets the task.
	 */
	public static ServiceExecuteTask create(String name, String description, String service, XmlElement args, String in, String inType, LocalFile out, ServiceExecuteControls ec, DTITaskCreateHandler<ServiceExecuteTask> ch) {
		ServiceExecuteTask task = new ServiceExecuteTask(name, description, service, args, in, inType, out, ec);
		task.create(ch);
		return task;
	}

	@Override
	protected String createServiceName() {
		return "server.service.execute";
	}

	@Override
	protected void createServiceArgs(XmlWriter w) {
		if (_name != null) {
			w.add("name", _name);
		}
		if (_description != null) {
			w.add("description", _description);
		}
		w.add("service", _service);
		if (_args != null) {
			w.add(_args);
		}
		if (_in != null) {
			// The input type is sent as an attribute of the input value.
			w.add("input", new String[] { "type", _inType }, _in);
		}
		// The overwrite, decompress and read-only controls are sent only when an output file is
		// set.
		if (_out != null) {
			w.add("output", _out.path());
			w.add("overwrite", _ec.overwrite());
			w.add("decompress", _ec.decompress());
			w.add("read-only", _ec.readOnly());
		}
		// The status wait time is sent in every request.
		w.add("status-wait-time", _ec.serviceStatusWaitTime());
	}

}
