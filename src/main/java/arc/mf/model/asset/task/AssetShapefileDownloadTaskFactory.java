/*
 * Answers for the shapefile download task type and rebuilds each such task as a RestoredAssetTask
 * labelled Asset Shapefile Download, from the task's id, state and description element.
 */
package arc.mf.model.asset.task;

import arc.mf.client.dti.task.DTITask;
import arc.mf.client.dti.task.TaskTypeFactory;
import arc.mf.client.xml.XmlElement;

/**
 * Rebuilds "asset.shapefile.download" tasks from the transfer agent's description.
 */
public class AssetShapefileDownloadTaskFactory implements TaskTypeFactory {

    public static final String TYPE = "asset.shapefile.download";

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public DTITask create(long id, DTITask.State state, XmlElement te) throws Throwable {
        return new RestoredAssetTask(TYPE, "Asset Shapefile Download", id, state, te);
    }
}
