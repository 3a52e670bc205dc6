/*
 * Lets the task registry rebuild tasks of type service.execute, making a ServiceExecuteTask from
 * the reported id, state and element.
 */
package arc.mf.model.service.task;

import arc.mf.client.dti.task.DTITask;
import arc.mf.client.dti.task.TaskTypeFactory;
import arc.mf.client.xml.XmlElement;

public class ServiceExecuteTaskFactory implements TaskTypeFactory {

	@Override
	public String type() {
		return ServiceExecuteTask.TYPE;
	}

	@Override
	public DTITask create(long id, DTITask.State state, XmlElement te) throws Throwable {
		return new ServiceExecuteTask(id, state, te);
	}

}
