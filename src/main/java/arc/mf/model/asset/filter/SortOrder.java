package arc.mf.model.asset.filter;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;

/**
 * The sort of an asset query: a key, its direction and whether assets without a value are kept.
 */
public class SortOrder {

    private String _key;
    private boolean _ascending;
    private boolean _includeNulls;

    public SortOrder(String key, boolean ascending, boolean includeNulls) {
        _key = key;
        _ascending = ascending;
        _includeNulls = includeNulls;
    }

    /**
     * Reads the children of a sort-order element, as save writes them.
     */
    public SortOrder(XmlElement xe) throws Throwable {
        this(xe.value("key"), xe.booleanValue("ascending", true), xe.booleanValue("include-nulls", false));
    }

    public String key() {
        return _key;
    }

    public boolean ascending() {
        return _ascending;
    }

    public boolean includeNulls() {
        return _includeNulls;
    }

    public void save(XmlWriter w) {
        w.push("sort-order");
        w.add("key", _key);
        w.add("ascending", _ascending);
        w.add("include-nulls", _includeNulls);
        w.pop();
    }

    /**
     * Writes the asset.query sort arguments.
     */
    public void describe(XmlWriter w) {
        w.push("sort");
        w.add("key", _key);
        w.add("order", _ascending ? "asc" : "desc");
        w.add("nulls", _includeNulls ? "include" : "exclude");
        w.pop();
    }
}
