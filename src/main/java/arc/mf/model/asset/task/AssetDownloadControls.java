/*
 * Holds the options for one asset download as plain mutable state, with defaults set by the
 * constructor and by field initialisers. AssetDownloadTask reads these options when it writes its
 * service arguments. A newly created task also copies context() once, when it is constructed. Most
 * members get or set a single field, but includeAssetName() is tri-state, so a value that was
 * never set still reads as true.
 */
package arc.mf.model.asset.task;

import arc.mf.model.asset.export.AssetExportRecord;
import arc.mf.model.asset.export.AssetLicences;
import arc.mf.model.asset.export.AssetTranscodes;

public class AssetDownloadControls {

    /**
     * Says how to handle two output content paths that collide. The download task sends
     * displayName() in lower case, so RENAME goes out as "rename".
     */
    public static enum CollisionProcessing {
        OVERWRITE("Overwrite"), RENAME("Rename"), SKIP("Skip");

        String _name;

        CollisionProcessing(String name) {
            _name = name;
        }

        public String displayName() {
            return _name;
        }

    }

    /**
     * _includeParents is never assigned by the constructor, so it starts false. While it is false,
     * the download task sends nb-parents as 0 whatever _nbParents holds.
     */
    private boolean _content, _assetsWithContentOnly, _decompress, _manifest, _includeParents;
    private int _nbParents;
    private CollisionProcessing _collisions;
    private int _compressionLevel;
    private TransformTemplate _transformTemplate;
    private String _context;
    private String _nameXPath;
    private AssetLicences _licences;
    private AssetTranscodes _transcodes;
    /**
     * Starts true. Even so, an export record is written only when exportRecord() is also non-null,
     * so this flag on its own sends nothing.
     */
    private boolean _createExportRecord = true;
    private AssetExportRecord _exportRecord;
    /**
     * Boxed so that null, meaning never set, can be told apart from an explicit false.
     */
    private Boolean _includeAssetName;
    private boolean _exportEmptyNamespaces;

    /**
     * The defaults are: content downloaded, assets without content left out, no decompression, no
     * manifest, no parents, and colliding paths renamed. _compressionLevel keeps Java's default of
     * 0.
     */
    public AssetDownloadControls() {
        _content = true;
        _assetsWithContentOnly = true;
        _decompress = false;
        _manifest = false;
        _nbParents = 0;
        _transformTemplate = null;
        _collisions = CollisionProcessing.RENAME;
        _ecpProfile = null;
        _exportEmptyNamespaces = false;
    }

    public boolean content() {
        return _content;
    }

    public void setContent(boolean content) {
        _content = content;
    }

    /**
     * Returns true if only assets that have content should be exported.
     * 
     * @return
     */
    public boolean assetsWithContentOnly() {
        return _assetsWithContentOnly;
    }

    /**
     * Export only assets that have content if true.
     * 
     * @param assetsWithContentOnly
     */
    public void setAssetsWithContentOnly(boolean assetsWithContentOnly) {
        _assetsWithContentOnly = assetsWithContentOnly;
    }

    public boolean decompress() {
        return _decompress;
    }

    public void setDecompress(boolean decompress) {
        _decompress = decompress;
    }

    /**
     * Collision handling method in the case where the outputted asset content segment file paths
     * collide.
     * 
     * @return
     */
    public CollisionProcessing collisions() {
        return _collisions;
    }

    public void setCollisions(CollisionProcessing collisions) {
        _collisions = collisions;
    }

    public boolean manifest() {
        return _manifest;
    }

    public void setManifest(boolean manifest) {
        _manifest = manifest;
    }

    public boolean includeParents() {
        return _includeParents;
    }

    public void setIncludeParents(boolean includeParents) {
        _includeParents = includeParents;
    }

    public int numberOfParents() {
        return _nbParents;
    }

    /**
     * The download task reads this count only while includeParents() is true. Otherwise it sends
     * 0.
     */
    public void setNumberOfParents(int nb) {
        _nbParents = nb;
    }

    public int compressionLevel() {
        return _compressionLevel;
    }

    public void setCompressionLevel(int level) {
        _compressionLevel = level;
    }

    public void setIncludeAssetName(boolean includeAssetName) {
        _includeAssetName = includeAssetName;
    }

    /**
     * Returns true until the setter is first called, and the stored value after that. The download
     * task sends the result as the include-asset-name attribute of its decompress argument.
     */
    public Boolean includeAssetName() {
        if (_includeAssetName == null) {
            return true;
        }
        return _includeAssetName;
    }

    public TransformTemplate transformTemplate() {
        return _transformTemplate;
    }

    public void setTransformTemplate(TransformTemplate transformTemplate) {
        _transformTemplate = transformTemplate;
    }

    public AssetLicences licences() {
        return _licences;
    }

    public void setLicences(AssetLicences licences) {
        _licences = licences;
    }

    public AssetTranscodes transcodes() {
        return _transcodes;
    }

    public void setTranscodes(AssetTranscodes transcodes) {
        _transcodes = transcodes;
    }

    public boolean shouldCreateExportRecord() {
        return _createExportRecord;
    }

    public void setShouldCreateExportRecord(boolean create) {
        _createExportRecord = create;
    }

    public AssetExportRecord exportRecord() {
        return _exportRecord;
    }

    public void setExportRecord(AssetExportRecord exportRecord) {
        _exportRecord = exportRecord;
    }

    public String context() {
        return _context;
    }

    public void setContext(String context) {
        _context = context;
    }

    public String nameXPath() {
        return _nameXPath;
    }

    public void setNameXPath(String nameXPath) {
        _nameXPath = nameXPath;
    }

    /**
     * Declared below the constructor that assigns it, which Java allows because field order does
     * not matter inside a constructor body.
     */
    private String _ecpProfile;

    public void setEcpProfile(String name) {
        _ecpProfile = name;
    }

    public String ecpProfile() {
        return _ecpProfile;
    }

    public void setExportEmptyNamespaces(boolean export) {
        _exportEmptyNamespaces = export;
    }

    public boolean exportEmptyNamespaces() {
        return _exportEmptyNamespaces;
    }

}
