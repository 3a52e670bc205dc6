package arc.mf.model.asset;

import arc.mf.client.xml.XmlElement;

/**
 * The state of an asset's content (for example online or offline), read from content/status.
 */
public class AssetContentStatus {

    private String _state;

    public AssetContentStatus(XmlElement content) throws Throwable {
        _state = content.value("status");
    }

    public String state() {
        return _state;
    }
}
