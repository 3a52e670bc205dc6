/*
 * Rebuilds import tasks as RestoredAssetTask objects labelled Asset Import, passing through the
 * id, state and element, so the restored task reads its progress from progress/percent.
 */
package arc.mf.model.asset.task;

import arc.mf.client.dti.task.DTITask;
import arc.mf.client.dti.task.TaskTypeFactory;
import arc.mf.client.xml.XmlElement;

/**
 * Rebuilds "asset.import" tasks from the transfer agent's description.
 */
public class AssetImportTaskFactory implements TaskTypeFactory {

    public static final String TYPE = "asset.import";

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public DTITask create(long id, DTITask.State state, XmlElement te) throws Throwable {
        return new RestoredAssetTask(TYPE, "Asset Import", id, state, te);
    }
}
