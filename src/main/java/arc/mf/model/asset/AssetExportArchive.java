/*
 * Lists the replication archive formats for asset export, each with its file extension and a
 * readable description, with AEAR as DEFAULT.
 */
package arc.mf.model.asset;

public enum AssetExportArchive {

    AEAR("aear", "AAR Replication Archive"), ZEAR("zear", "ZIP Replication Archive"), TEAR(
            "tear", "TAR Replication Archive"), GTEAR("gtear",
            "TAR GZ Replication Archive");

    private String _extension;
    private String _description;

    private AssetExportArchive(String extension, String description) {
        _extension = extension;
        _description = description;
    }

    public String extension() {
        return this._extension;
    }

    public String description() {
        return this._description;
    }

    public static final AssetExportArchive DEFAULT = AEAR;

    /**
     * Test whether the extension is supported.
     * 
     * @param extention
     *            The extension to be tested
     */
    public static final boolean supported(String extention) {
        // Compares case-insensitively against each constant's extension, so "ZEAR" is supported,
        // while null or an unknown extension gives false.
        for (AssetExportArchive aea : values()) {
            if (aea.extension().equalsIgnoreCase(extention)) {
                return true;
            }
        }
        return false;
    }
}
