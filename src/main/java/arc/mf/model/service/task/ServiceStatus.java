/*
 * Holds the total, completed and failed counts read from a service status element, used by
 * ServiceExecuteTask while executing. progress is completed divided by total, a fraction that
 * leaves failed counts out.
 */
package arc.mf.model.service.task;

import arc.mf.client.xml.XmlElement;

public class ServiceStatus {

	private long _serviceTotal;
	private long _serviceCompleted;
	private long _serviceFailed;

	protected ServiceStatus(XmlElement se) throws Throwable {
		_serviceTotal = se.longValue("total");
		_serviceCompleted = se.longValue("completed");
		_serviceFailed = se.longValue("failed");
	}

	public long total() {
		return _serviceTotal;
	}

	public long completed() {
		return _serviceCompleted;
	}

	public long failed() {
		return _serviceFailed;
	}

	public double progress() {
		return (double) completed() / (double) total();
	}

}
