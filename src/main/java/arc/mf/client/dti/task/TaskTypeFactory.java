package arc.mf.client.dti.task;

import arc.mf.client.xml.XmlElement;

/**
 * Rebuilds the tasks of one type from the transfer agent's task description.
 */
public interface TaskTypeFactory {

    String type();

    DTITask create(long id, DTITask.State state, XmlElement te) throws Throwable;
}
