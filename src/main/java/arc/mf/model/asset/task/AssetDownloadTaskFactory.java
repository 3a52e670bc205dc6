/*
 * Unlike the other asset task factories shown, hands the id, state and element to
 * AssetDownloadTask itself and takes the type string from that class.
 */
package arc.mf.model.asset.task;

import arc.mf.client.dti.task.DTITask;
import arc.mf.client.dti.task.TaskTypeFactory;
import arc.mf.client.xml.XmlElement;

/**
 * Rebuilds asset download tasks from the transfer agent's description.
 */
public class AssetDownloadTaskFactory implements TaskTypeFactory {

    @Override
    public String type() {
        return AssetDownloadTask.TYPE;
    }

    @Override
    public DTITask create(long id, DTITask.State state, XmlElement te) throws Throwable {
        return new AssetDownloadTask(id, state, te);
    }
}
