package arc.mf.model.asset;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;

/**
 * Makes the entries of an AssetSetRef from the asset.query reply, and adds its own arguments.
 */
public interface AssetRefFactory<T extends AssetRef> {

    /**
     * The reply element that holds one entry.
     */
    String topLevelElementName();

    /**
     * False when the set is known to be empty, so that nothing is sent.
     */
    boolean willExecute();

    /**
     * Adds asset.query arguments, last; useNames is true for downloads.
     */
    void arguments(AssetSetRef<T> set, XmlStringWriter w, boolean useNames);

    T instantiate(XmlElement xe) throws Throwable;
}
