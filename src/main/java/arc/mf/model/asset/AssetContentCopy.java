package arc.mf.model.asset;

import arc.mf.client.xml.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * One copy of an asset's content, in a store.
 */
public class AssetContentCopy {

    private int _id;
    private String _store;

    private AssetContentCopy(XmlElement xe) throws Throwable {
        _id = xe.intValue("@id");
        _store = xe.value("store");
    }

    /**
     * One per copies/copy, or null when there is no copies element.
     */
    public static List<AssetContentCopy> buildFromElement(XmlElement content) throws Throwable {
        if (content.element("copies") == null) {
            return null;
        }
        List<AssetContentCopy> copies = new ArrayList<AssetContentCopy>();
        List<XmlElement> ces = content.elements("copies/copy");
        if (ces != null) {
            for (XmlElement ce : ces) {
                copies.add(new AssetContentCopy(ce));
            }
        }
        return copies;
    }

    public int id() {
        return _id;
    }

    public String store() {
        return _store;
    }
}
