/*
 * Answers for the archive download task type and rebuilds each such task as a RestoredAssetTask
 * labelled Asset Archive Download, passing on its id, state and description element.
 */
package arc.mf.model.asset.task;

import arc.mf.client.dti.task.DTITask;
import arc.mf.client.dti.task.TaskTypeFactory;
import arc.mf.client.xml.XmlElement;

/**
 * Rebuilds "asset.archive.download" tasks from the transfer agent's description.
 */
public class AssetArchiveDownloadTaskFactory implements TaskTypeFactory {

    public static final String TYPE = "asset.archive.download";

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public DTITask create(long id, DTITask.State state, XmlElement te) throws Throwable {
        return new RestoredAssetTask(TYPE, "Asset Archive Download", id, state, te);
    }
}
