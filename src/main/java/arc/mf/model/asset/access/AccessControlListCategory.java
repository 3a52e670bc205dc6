/*
 * Maps the element names used in access XML to four permission categories, matched ignoring case,
 * for example "Asset-Content" to ASSET_CONTENT; an unknown name gives null, and NAMESPACE is the
 * default.
 */
package arc.mf.model.asset.access;

public enum AccessControlListCategory {

	NAMESPACE("namespace"), ASSET("asset"), ASSET_CONTENT("asset-content"), DOCUMENT(
			"document");

	private String _elementName;

	private AccessControlListCategory(String elementName) {
		_elementName = elementName;
	}

	public String elementName() {
		return _elementName;
	}

	public static AccessControlListCategory category(String value) {

		for (AccessControlListCategory c : values()) {
			if (c.elementName().equalsIgnoreCase(value)) {
				return c;
			}
		}
		return null;
	}

	public static AccessControlListCategory defaultValue() {

		return NAMESPACE;
	}
}
