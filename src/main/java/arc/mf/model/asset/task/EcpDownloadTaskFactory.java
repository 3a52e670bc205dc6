/*
 * Maps the ECP download type to EcpDownloadTask, rebuilding tasks of that type from their server
 * XML through the restoring constructor.
 */
package arc.mf.model.asset.task;

import arc.mf.client.dti.task.DTITask;
import arc.mf.client.dti.task.TaskTypeFactory;
import arc.mf.client.xml.XmlElement;

public class EcpDownloadTaskFactory implements TaskTypeFactory  {

	@Override
	public String type() {
		return EcpDownloadTask.TYPE;
	}

	@Override
	public DTITask create(long id, DTITask.State state, XmlElement te) throws Throwable {
		return new EcpDownloadTask(id, state, te);
	}

}
