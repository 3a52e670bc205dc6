package arc.mf.model.asset.document;

/**
 * What a document type describes, sent and read as its "for" value.
 */
public enum DocumentFor {

	ASSET("asset");

	public static final DocumentFor DEFAULT = ASSET;

	private String _valueName;

	DocumentFor(String valueName) {
		_valueName = valueName;
	}

	public String valueName() {
		return _valueName;
	}

	/**
	 * Matches the value name ignoring case; null or an unknown name gives DEFAULT.
	 */
	public static DocumentFor byName(String name) {
		for (DocumentFor f : values()) {
			if (f._valueName.equalsIgnoreCase(name)) {
				return f;
			}
		}
		return DEFAULT;
	}
}
