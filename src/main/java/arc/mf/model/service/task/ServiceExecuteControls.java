/*
 * Holds the options that ServiceExecuteTask sends when it creates a task: whether output is
 * overwritten, decompressed or made read-only, and a service status wait time. Defaults are
 * overwrite on, decompress and read-only off, and a wait time of zero.
 */
package arc.mf.model.service.task;

public class ServiceExecuteControls {

	private boolean _decompress;
	private boolean _overwrite;
	private boolean _readOnly;
	private int _serviceStatusWaitTime;

	public ServiceExecuteControls() {
		_decompress = false;
		_overwrite = true;
		_readOnly = false;
		_serviceStatusWaitTime = 0;
	}

	public boolean decompress() {
		return _decompress;
	}

	public void setDecompress(boolean decompress) {
		_decompress = decompress;
	}

	public boolean overwrite() {
		return _overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		_overwrite = overwrite;
	}

	public boolean readOnly() {

		return _readOnly;
	}

	public void setReadOnly(boolean readOnly) {

		_readOnly = readOnly;
	}

	public int serviceStatusWaitTime() {

		return _serviceStatusWaitTime;
	}

	public void setServiceStatusWaitTime(int milliSec) {

		_serviceStatusWaitTime = milliSec;
	}
}
