/*
 * Registers the service execute task factory with the task type registry.
 */
package arc.mf.model.service.task;

import arc.mf.client.dti.task.TaskTypeRegistry;

public class ServiceTasks {

	public static void declare() {
		TaskTypeRegistry.add(new ServiceExecuteTaskFactory());
	}
}
