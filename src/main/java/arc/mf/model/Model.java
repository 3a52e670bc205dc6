/*
 * Sets up the client-side model in one fixed sequence: service event handlers first, then service
 * declarations, then persistent types, then transferable types. A static flag makes every later
 * call return without doing anything.
 */
package arc.mf.model;

import arc.mf.client.dti.file.DTIDirectory;
import arc.mf.client.dti.file.DTIFile;
import arc.mf.model.asset.AssetQueryWhereClause;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.model.asset.document.MetadataNamespaceRef;
import arc.mf.model.asset.document.events.MetadataEvents;
import arc.mf.model.asset.events.AssetEvents;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.events.NamespaceEvents;
import arc.mf.model.asset.task.AssetTasks;
import arc.mf.model.authentication.DomainRef;
import arc.mf.model.authentication.UserRef;
import arc.mf.model.authentication.events.AuthenticationEvents;
import arc.mf.model.authentication.events.AuthorizationEvents;
import arc.mf.model.dictionary.DictionaryServices;
import arc.mf.model.dictionary.event.DictionaryEvents;
import arc.mf.model.event.ScheduledEventServices;
import arc.mf.model.pkg.PackageServices;
import arc.mf.model.server.events.ServerEvents;
import arc.mf.model.server.logs.LogServices;
import arc.mf.model.service.events.BackgroundServiceEvents;
import arc.mf.model.server.folders.ServerFolderFile;
import arc.mf.model.server.folders.ServerFolderRef;
import arc.mf.model.service.task.ServiceTasks;
import arc.mf.model.shopping.events.ShoppingEvents;

public class Model {

    /**
     * Set only after the last registration step, so if any step throws, the next call runs the
     * whole sequence again from the top.
     */
    private static boolean _init = false;

    public static void initialize() {

        // only do this on the first reference
        if (_init) {
            return;
        }

        // declare the client-side service event handlers
        ServerEvents.initialize();
        BackgroundServiceEvents.initialize();
        AuthenticationEvents.initialize();
        AuthorizationEvents.initialize();
        MetadataEvents.initialize();
        NamespaceEvents.initialize();
        ShoppingEvents.initialize();
        DictionaryEvents.initialize();
        AssetEvents.initialize();

        // declare available services
        PackageServices.declare();
        AssetServices.declare();
        AssetTasks.declare();
        ServiceTasks.declare();
        DictionaryServices.declare();
        LogServices.declare();
        ScheduledEventServices.declare();

        // declare persistent objects
        NamespaceRef.declarePersistent();
        MetadataNamespaceRef.declarePersistent();
        MetadataDocumentRef.declarePersistent();

        // declare transferable objects
        AssetRef.declareTransferable();
        AssetQueryWhereClause.declareTransferable();
        NamespaceRef.declareTransferable();
        MetadataDocumentRef.declareTransferable();
        MetadataNamespaceRef.declareTransferable();
        DomainRef.declareTransferable();
        UserRef.declareTransferable();
        DTIFile.declareTransferable();
        DTIDirectory.declareTransferable();
        ServerFolderFile.declareTransferable();
        ServerFolderRef.declareTransferable();

        _init = true;
    }
}
