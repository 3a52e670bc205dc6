/*
 * Lets the task registry rebuild KML download tasks: type() returns AssetKmlDownloadTask.TYPE, and
 * create passes the stored id, state and XML to that task's restoring constructor.
 */
package arc.mf.model.asset.task;

import arc.mf.client.dti.task.DTITask;
import arc.mf.client.dti.task.TaskTypeFactory;
import arc.mf.client.xml.XmlElement;

public class AssetKmlDownloadTaskFactory implements TaskTypeFactory {

    @Override
    public String type() {
        return AssetKmlDownloadTask.TYPE;
    }

    @Override
    public DTITask create(long id, DTITask.State state, XmlElement te) throws Throwable {
        return new AssetKmlDownloadTask(id, state, te);
    }

}
