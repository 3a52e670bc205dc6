/*
 * declare() registers one factory per asset task type with TaskTypeRegistry, seven in all, through
 * one add call each in a fixed order. The class keeps no state of its own.
 */
package arc.mf.model.asset.task;

import arc.mf.client.dti.task.TaskTypeRegistry;

public class AssetTasks {

    public static void declare() {
        TaskTypeRegistry.add(new AssetImportTaskFactory());
        TaskTypeRegistry.add(new AssetDownloadTaskFactory());
        TaskTypeRegistry.add(new AssetCacheClearTaskFactory());
        TaskTypeRegistry.add(new AssetArchiveDownloadTaskFactory());
        TaskTypeRegistry.add(new AssetShapefileDownloadTaskFactory());
        TaskTypeRegistry.add(new AssetKmlDownloadTaskFactory());
        TaskTypeRegistry.add(new EcpDownloadTaskFactory());
    }

}
