/*
 * A catalogue of named ServiceRef constants for asset, geo, archive and system services, with a
 * one-time declare step. declare registers most of these constants with
 * AccessControlledResourceCache, then triggers the metadata and namespace service declarations.
 * Some constants, among them ASSET_GET, ASSET_LICENCE_ADD, ASSET_LICENCE_REMOVE,
 * ASSET_LICENCE_CAN_OVERRIDE, ASSET_MODEL_DESCRIBE, ASSET_CONTENT_REMOVE and
 * SYSTEM_SERVICE_DESCRIBE, are defined but not part of that declaration. AssetRef, for example,
 * calls ASSET_LICENCE_REMOVE directly.
 */
package arc.mf.model.asset;

import arc.mf.model.asset.document.MetadataServices;
import arc.mf.model.asset.namespace.NamespaceServices;
import arc.mf.model.authorization.AccessControlledResourceCache;
import arc.mf.model.service.ServiceRef;

public class AssetServices {

    /**
     * Set only after every declaration has run, so if any step throws, the flag stays false and a
     * later call to declare retries the whole sequence.
     */
    private static boolean _init = false;

    /**
     * asset.create
     */
    public static final ServiceRef ASSET_CREATE = new ServiceRef("asset.create");

    /**
     * asset.get
     */
    public static final ServiceRef ASSET_GET = new ServiceRef("asset.get");

    /**
     * asset.set
     */
    public static final ServiceRef ASSET_SET = new ServiceRef("asset.set");

    /**
     * asset.move
     */
    public static final ServiceRef ASSET_MOVE = new ServiceRef("asset.move");

    /**
     * asset.destroy
     */
    public static final ServiceRef ASSET_DESTROY = new ServiceRef("asset.destroy");

    /**
     * asset.relationship.add
     */
    public static final ServiceRef ASSET_RELATIONSHIP_ADD = new ServiceRef("asset.relationship.add");

    /**
     * asset.relationship.remove
     */
    public static final ServiceRef ASSET_RELATIONSHIP_REMOVE = new ServiceRef(
            "asset.relationship.remove");

    /**
     * asset.collection.add
     */
    public static final ServiceRef ASSET_COLLECTION_ADD = new ServiceRef("asset.collection.add");

    /**
     * asset.collection.remove
     */
    public static final ServiceRef ASSET_COLLECTION_REMOVE = new ServiceRef(
            "asset.collection.remove");

    /**
     * asset.licence.add
     */
    public static final ServiceRef ASSET_LICENCE_ADD = new ServiceRef("asset.licence.add");

    /**
     * asset.licence.remove
     */
    public static final ServiceRef ASSET_LICENCE_REMOVE = new ServiceRef("asset.licence.remove");

    /**
     * asset.label.add
     */
    public static final ServiceRef ASSET_LABEL_ADD = new ServiceRef("asset.label.add");

    /**
     * asset.label.remove
     */
    public static final ServiceRef ASSET_LABEL_REMOVE = new ServiceRef("asset.label.remove");

    /**
     * asset.tag.add
     */
    public static final ServiceRef ASSET_TAG_ADD = new ServiceRef("asset.tag.add");

    /**
     * asset.tag.remove
     */
    public static final ServiceRef ASSET_TAG_REMOVE = new ServiceRef("asset.tag.remove");

    /**
     * asset.import.metadata.csv
     */
    public static final ServiceRef ASSET_IMPORT_METADATA_CSV = new ServiceRef(
            "asset.import.metadata.csv");

    /**
     * asset.import
     */
    public static final ServiceRef ASSET_IMPORT = new ServiceRef("asset.import");

    /**
     * geo.shapefile.create.assets
     */
    public static final ServiceRef GEO_SHAPEFILE_CREATE_ASSETS = new ServiceRef(
            "geo.shapefile.create.assets");

    /**
     * geo.kml.create
     */
    public static final ServiceRef GEO_KML_CREATE = new ServiceRef("geo.kml.create");

    /**
     * asset.service.describe
     */
    public static final ServiceRef ASSET_SERVICE_DESCRIBE = new ServiceRef("asset.service.describe");

    /**
     * asset.query
     */
    public static final ServiceRef ASSET_QUERY = new ServiceRef("asset.query");

    /**
     * asset.licence.accept
     */
    public static final ServiceRef ASSET_LICENCE_ACCEPT = new ServiceRef("asset.licence.accept");

    /**
     * asset.licence.can.override
     */
    public static final ServiceRef ASSET_LICENCE_CAN_OVERRIDE = new ServiceRef(
            "asset.licence.can.override");

    /**
     * These constants have no doc comments; each names the server service in its string.
     */
    public static final ServiceRef ASSET_MODEL_LIST = new ServiceRef("asset.model.list");

    public static final ServiceRef ASSET_MODEL_DESCRIBE = new ServiceRef("asset.model.describe");

    public static final ServiceRef ASSET_CONTENT_ANNOTATION_ADD = new ServiceRef(
            "asset.content.annotation.add");

    public static final ServiceRef ASSET_CONTENT_ANNOTATION_REMOVE = new ServiceRef(
            "asset.content.annotation.remove");

    public static final ServiceRef ASSET_CONTENT_REMOVE = new ServiceRef("asset.content.remove");

    public static final ServiceRef ASSET_NAMESPACE_TRANSFORM_TEMPLATE_DESCRIBE = new ServiceRef(
            "asset.namespace.transform.template.describe");

    public static final ServiceRef SYSTEM_SERVICE_DESCRIBE = new ServiceRef("system.service.describe");

    public static final ServiceRef ASSET_ARCHIVE_CREATE = new ServiceRef("asset.archive.create");
    
    public static final ServiceRef ASSET_ARCHIVE_ASSET_CREATE = new ServiceRef("asset.archive.asset.create");
    
    public static final ServiceRef ASSET_EXPLODE_TRANSFORM_TEMPLATE_DESCRIBE = new ServiceRef("asset.explode.transform.template.describe");
    
    /**
     * Calls after the first successful run return at once, so callers may invoke it repeatedly
     * without registering twice.
     */
    public static void declare() {
        if (_init) {
            return;
        }

        // Only the services listed here go into the access-control cache; adding a new constant
        // above does not register it unless it is also added to this call.
        AccessControlledResourceCache.declare(ASSET_CREATE, ASSET_SET, ASSET_MOVE, ASSET_DESTROY,
                ASSET_RELATIONSHIP_ADD, ASSET_RELATIONSHIP_REMOVE, ASSET_COLLECTION_ADD,
                ASSET_COLLECTION_REMOVE, ASSET_LABEL_ADD, ASSET_LABEL_REMOVE, ASSET_TAG_ADD,
                ASSET_TAG_REMOVE, ASSET_IMPORT, ASSET_IMPORT_METADATA_CSV,
                GEO_SHAPEFILE_CREATE_ASSETS, GEO_KML_CREATE, ASSET_SERVICE_DESCRIBE, ASSET_QUERY,
                ASSET_LICENCE_ACCEPT, ASSET_MODEL_LIST, ASSET_CONTENT_ANNOTATION_ADD,
                ASSET_CONTENT_ANNOTATION_REMOVE, ASSET_NAMESPACE_TRANSFORM_TEMPLATE_DESCRIBE, ASSET_ARCHIVE_CREATE,
                ASSET_ARCHIVE_ASSET_CREATE, ASSET_EXPLODE_TRANSFORM_TEMPLATE_DESCRIBE);

        // Declare the subsets of asset services
        MetadataServices.declare();
        // Runs after the asset services are declared, in the same order on every call, and before
        // the flag is set.
        NamespaceServices.declare();

        _init = true;
    }
}
