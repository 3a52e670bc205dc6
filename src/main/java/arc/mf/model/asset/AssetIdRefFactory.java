/*
 * Builds plain AssetRef entries for an asset set, one per id element of the query reply. The only
 * argument it adds is the get-id action.
 */
package arc.mf.model.asset;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;

/**
 * Entries are plain asset refs, from the id elements of the reply.
 */
public class AssetIdRefFactory implements AssetRefFactory<AssetRef> {

    public static final AssetIdRefFactory INSTANCE = new AssetIdRefFactory();

    public String topLevelElementName() {
        return "id";
    }

    public boolean willExecute() {
        // Always true: nothing here knows the set to be empty, so the query is always sent.
        return true;
    }

    public void arguments(AssetSetRef<AssetRef> set, XmlStringWriter w, boolean useNames) {
        // Only the action is written; set and useNames are not read, so every call adds the same
        // argument.
        w.add("action", "get-id");
    }

    public AssetRef instantiate(XmlElement xe) throws Throwable {
        return new AssetRef(xe);
    }
}
