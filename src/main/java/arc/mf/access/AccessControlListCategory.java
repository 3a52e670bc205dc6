/*
 * Lists the acl categories, each paired with the XML element name used for it. category(value)
 * scans them for a name that matches ignoring case and returns null when none does; NAMESPACE is
 * the default.
 */
package arc.mf.access;

public enum AccessControlListCategory {

    NAMESPACE("namespace"), ASSET("asset"), ASSET_CONTENT("asset-content"), DOCUMENT("document");

    private String _s;

    private AccessControlListCategory(String s) {
        _s = s;
    }

    public String elementName() {
        return _s;
    }

    public static AccessControlListCategory category(String value) {
        
        // A value of "ASSET-CONTENT" matches ASSET_CONTENT through its element name asset-content.
        AccessControlListCategory[] cs = AccessControlListCategory.values();
        for(AccessControlListCategory c : cs) {
            if(c.elementName().equalsIgnoreCase(value)) {
                return c;
            }
        }
        return null;
    }

    public static AccessControlListCategory defaultValue() {
        return AccessControlListCategory.NAMESPACE;
    }
}
