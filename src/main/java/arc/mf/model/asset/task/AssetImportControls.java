/*
 * Holds the options for an asset import as plain mutable fields: name, type, parent placement,
 * collection settings, metadata, compression, profile, geometry, relationships, variables and the
 * number of server requests. Unset numeric options use -1 as a sentinel, which
 * hasCompressionLevel() and numberServerRequestsSet() test. Unset object options are null.
 * Metadata is stored as a whole meta element together with its replace-all flag, and metaContent()
 * strips that wrapper off again.
 */
package arc.mf.model.asset.task;

import arc.mf.client.util.StringUtil;
import arc.mf.dtype.CiteableId;
import arc.mf.model.asset.relationship.RelateToRequest;
import arc.mf.model.geo.GeoShape;

import java.util.Map;

public class AssetImportControls {
    private String _name, _type, _description, _model;
    /**
     * -1, set in the constructor, means no parent asset id has been given.
     */
    private long _pid;
    private CiteableId _pcid;
    // Collection flag
    private boolean _collection;
    // Matching licence path flag
    private boolean _licence;
    // Parent Collection Asset id
    private long _parentCollectionId;
    // Create the Parent Collection Asset if missing
    private boolean _createParentCollection;
    // Parent Collection name
    private String _parentCollectionName;
    private String _meta;
    private boolean _replaceAllMeta, _allowIncompleteMeta, _allowInvalidMeta;
    private int _compressionLevel;
    private String _profile;
    private GeoShape _shape;
    private String _comment;
    private RelateToRequest _rt;
    private Map<String, String> _variables;
    private int _nbsr;
    // Create empty folder Collection Assets?
    private boolean _importEmptyFolders;
    // Never replace existing content flag
    private boolean _neverReplace;
    
    /**
     * Flags not assigned here start false: licence, create-parent-collection, allow-incomplete and
     * allow-invalid metadata, and never-replace. The comment and the parent collection name start
     * null.
     */
    public AssetImportControls() {
        _name = null;
        _type = null;
        _model = null;
        _nbsr = -1;
        _pid = -1L;
        _pcid = null;
        _description = null;
        _meta = null;
        _replaceAllMeta = false;
        _compressionLevel = -1;
        _profile = null;
        _shape = null;
        _variables = null;
        _rt = null;
        _collection = false;
        _parentCollectionId = -1L;
        _importEmptyFolders = false;
    }

    public String name() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String type() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    /**
     * Parent asset id.
     * 
     * @return
     */
    public long parentId() {
        return _pid;
    }

    public void setParentId(long pid) {
        this._pid = pid;
    }

    public CiteableId parentCid() {
        return _pcid;
    }

    public void setParentCid(CiteableId cid) {
        _pcid = cid;
    }

    public void setParentCollectionId(long id) {
        _parentCollectionId = id;
    }

    public long parentCollectionId() {
        return _parentCollectionId;
    }

    public void setCreateParentCollection(boolean create) {
        _createParentCollection = create;
    }

    public boolean createParentCollection() {
        return _createParentCollection;
    }

    public String parentCollectionName() {
        return _parentCollectionName;
    }

    public void setParentCollectionName(String name) {
        _parentCollectionName = name;
    }

    public String model() {
        return _model;
    }

    public void setModel(String model) {
        this._model = model;
    }

    public String description() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    /**
     * Collection Asset
     * 
     * @return
     */
    public boolean collection() {
        return _collection;
    }

    public void setCollection(boolean collection) {
        _collection = collection;
    }
    
    /**
     * Standard licence (Matching path) assets
     * 
     * @return
     */
    public boolean licence() {
        return _licence;
    }

    public void setLicence(boolean licence) {
        _licence = licence;
    }

    public String meta() {
        return _meta;
    }

    /**
     * Cuts off a fixed 6 characters at the front and 7 at the end without checking the tags, so
     * _meta must be wrapped as <meta>...</meta>. For example, "<meta><x/></meta>" has length 17,
     * giving substring(6, 10) = "<x/>". A string shorter than 13 characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public String metaContent() {
        if (_meta != null) {
            return _meta.substring("<meta>".length(), _meta.length() - "</meta>".length());
        } else {
            return null;
        }
    }

    public boolean replaceAllMeta() {
        return _replaceAllMeta;
    }

    /**
     * The metadata and its replace-all flag are always set together, so a new meta element also
     * resets the flag.
     */
    public void setMeta(String meta, boolean replaceAll) {
        _meta = meta;
        _replaceAllMeta = replaceAll;
    }

    public boolean allowIncompleteMeta() {
        return _allowIncompleteMeta;
    }

    public void setAllowIncompleteMeta(boolean allow) {
        _allowIncompleteMeta = allow;
    }
    
    public boolean allowInvalidMeta() {
        return _allowInvalidMeta;
    }

    public void setAllowInvalidMeta(boolean allow) {
        _allowInvalidMeta = allow;
    }

    /**
     * Any value of 0 or more counts as set, including 0. The constructor's -1 means no level.
     */
    public boolean hasCompressionLevel() {
        return _compressionLevel >= 0;
    }

    public int compressionLevel() {
        return _compressionLevel;
    }

    public void setCompressionLevel(int level) {
        _compressionLevel = level;
    }

    /**
     * An empty string counts the same as null. The result is returned as a boxed Boolean.
     */
    public Boolean hasProfile() {
        return !StringUtil.isEmptyOrNull(_profile);
    }

    public String profile() {
        return _profile;
    }

    public void setProfile(String profile) {
        _profile = profile;
    }

    public GeoShape shape() {
        return _shape;
    }

    public void setShape(GeoShape gs) {
        _shape = gs;
    }

    public String comment() {
        return _comment;
    }

    public void setComment(String comment) {
        _comment = comment;
    }

    public RelateToRequest relateTo() {
        return _rt;
    }

    public void setRelateTo(RelateToRequest rt) {
        _rt = rt;
    }

    /**
     * Returns the same map reference passed to setVariables, or null if it was never set. Later
     * changes the caller makes to that map show through here.
     */
    public Map<String, String> variables() {
        return _variables;
    }

    /**
     * Only exactly -1 means unset. Any other value, including other negatives, counts as set.
     */
    public boolean numberServerRequestsSet() {
        if (_nbsr == -1) {
            return false;
        }
        return true;
    }

    public int numberServerRequests() {
        return _nbsr;
    }

    public void setNumberServerRequests(int nbsr) {
        _nbsr = nbsr;
    }

    public void setVariables(Map<String, String> variables) {
        _variables = variables;
    }
    
    public boolean importEmptyFolders() {
        return _importEmptyFolders;
    }

    public void setImportEmptyFolders(boolean importEmptyFolders) {
        _importEmptyFolders = importEmptyFolders;
    }

    public boolean neverReplace() {
        return _neverReplace;
    }

    public void setNeverReplace(boolean neverReplace) {
        this._neverReplace = neverReplace;
    }
    
}
