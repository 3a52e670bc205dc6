/*
 * Describes one asset download job for the DTI task framework, either built from a chosen source
 * or rebuilt from a stored XML description. Each creating constructor sets one kind of source: a
 * single asset, a list of named assets, a list of namespaces, or a query that may be scoped by
 * namespaces. The static create methods build a task and pass it to the inherited create(ch). The
 * overrides createServiceName() and createServiceArgs() describe the service request, and both
 * depend on whether a local target file is set. The restoring constructor reads the target and the
 * progress counters back from XML so that the getters can report progress.
 */
package arc.mf.model.asset.task;

import arc.mf.client.dti.file.DTIDirectory;
import arc.mf.client.dti.file.DTIFile;
import arc.mf.client.dti.task.DTITask;
import arc.mf.client.dti.task.DTITaskCreateHandler;
import arc.mf.client.file.LocalFile;
import arc.mf.client.util.ListUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;

import java.util.List;

public class AssetDownloadTask extends DTITask {

    public static final String TYPE = "asset.download";
    public static final String USER_TYPE = "Asset Download";
    public static final String ARCITECTA_ASSET_METADATA_FORMAT = "Arcitecta Asset";
    public static final String NO_LAYOUT_FORMAT = "None";
    public static final String ARCITECTA_ASSET_LAYOUT_FORMAT = "By Collection";
    public static final String ARCITECTA_SHAPEFILE_PROFILE = "Asset ID and Name (Default)";

    /**
     * Pairs an asset with the name that is sent as the name attribute of that asset's id argument.
     */
    public static class NamedAssetRef {
        private AssetRef _a;
        private String _name;

        public NamedAssetRef(AssetRef asset, String name) {
            _a = asset;
            _name = name;
        }

        public AssetRef asset() {
            return _a;
        }

        public String name() {
            return _name;
        }
    }

    private AssetRef _a;
    /**
     * Together with _a and _query these are the possible sources. Each constructor leaves the ones
     * it does not use null, and createServiceArgs writes every one that is non-null.
     */
    private List<NamedAssetRef> _as;
    private List<NamespaceRef> _ns;
    private String _query;
    private AssetDownloadControls _dc;
    private String _context;
    /**
     * The progress counters stay 0 on a newly created task and are filled only by the XML
     * constructor. _currentAssetId starts at -1, which haveCurrentAsset() reads as no current
     * asset.
     */
    private long _totalNbAssets, _totalSize, _totalNbDownloaded, _totalSizeDownloaded,
            _totalNbSkipped, _totalSizeSkipped, _totalNbProcessed, _totalSizeProcessed,
            _totalNbDecompressed, _totalSizeDecompressed, _currentAssetId = -1, _currentAssetSize;
    private int _currentAssetVersion;
    private LocalFile _file;

    /**
     * Downloads a single asset with no target file. createServiceName() therefore picks the cache
     * service, and no collision, parent or transform arguments are written.
     */
    public AssetDownloadTask(AssetRef asset, AssetDownloadControls dc) {
        _a = asset;
        _as = null;
        _ns = null;
        _query = null;
        _file = null;
        _dc = dc;
        _context = dc.context();
    }

    public AssetDownloadTask(AssetRef asset, LocalFile to, AssetDownloadControls dc,
            boolean forNamespace) {
        _a = asset;
        _as = null;
        _ns = null;
        _query = null;
        _file = to;
        _dc = dc;
        _context = dc.context();
    }

    /**
     * Each entry is later written as its own id argument, carrying both a version attribute and a
     * name attribute.
     */
    public AssetDownloadTask(List<NamedAssetRef> assets, LocalFile to, AssetDownloadControls dc) {
        _a = null;
        _as = assets;
        _ns = null;
        _query = null;
        _file = to;
        _dc = dc;
        _context = dc.context();
    }

    /**
     * The trailing boolean gives this constructor a signature distinct from the
     * List<NamedAssetRef> one. Without it the two would clash, because both parameter types erase
     * to List.
     */
    public AssetDownloadTask(List<NamespaceRef> ns, LocalFile to, AssetDownloadControls dc,
            boolean forNamespace) {
        _a = null;
        _as = null;
        _ns = ns;
        _query = null;
        _file = to;
        _dc = dc;
        _context = dc.context();
    }

    /**
     * A non-empty nss takes precedence over ns. If only ns is given, it is wrapped as a
     * one-element list. If neither is given, _ns stays null and the query is sent with no
     * namespace argument. For example, an empty nss with ns set writes one namespace argument plus
     * the where argument.
     */
    public AssetDownloadTask(String query, LocalFile to, AssetDownloadControls dc, Namespace ns,
            List<NamespaceRef> nss, boolean forNamespace) {
        _a = null;
        _as = null;
        _ns = null;
        if (ListUtil.isNotEmpty(nss)) {
            _ns = nss;
        } else if (ns != null) {
            _ns = ListUtil.addTo(null, new NamespaceRef(ns));
        }
        _query = query;
        _file = to;
        _dc = dc;
        _context = dc.context();
    }

    /**
     * Rebuilds a task from its stored XML. A to/file element takes precedence, and to/directory is
     * looked up only when there is no file. With neither, _file is null, so createServiceName()
     * names the cache service.
     */
    public AssetDownloadTask(long id, State state, XmlElement xe) throws Throwable {
        super(id, state, xe);
        XmlElement fe = xe.element("to/file");
        XmlElement de = null;
        if (fe == null) {
            de = xe.element("to/directory");
        }
        if (fe != null) {
            _file = new DTIFile(fe);
        } else if (de != null) {
            _file = new DTIDirectory(de);
        } else {
            _file = null;
        }
        // The progress element is optional. Counters that are missing default to 0, and a missing
        // current-asset defaults to -1, so haveCurrentAsset() then returns false.
        XmlElement pe = xe.element("progress");
        if (pe != null) {
            setProgress(pe.doubleValue("percent"));
            // On a rebuilt task, context() returns this stored progress context instead of a value
            // taken from download controls.
            _context = pe.value("context");
            _totalNbAssets = pe.longValue("total/count", 0);
            _totalSize = pe.longValue("total/size", 0);
            _totalNbSkipped = pe.longValue("skipped/count", 0);
            _totalSizeSkipped = pe.longValue("skipped/size", 0);
            _totalNbDownloaded = pe.longValue("downloaded/count", 0);
            _totalSizeDownloaded = pe.longValue("downloaded/size", 0);
            _totalNbProcessed = pe.longValue("processed/count", 0);
            _totalSizeProcessed = pe.longValue("processed/size", 0);
            _totalNbDecompressed = pe.longValue("decompressed/count", 0);
            _totalSizeDecompressed = pe.longValue("decompressed/size", 0);
            _currentAssetId = pe.longValue("current-asset", -1);
            // The version comes from an attribute of the current-asset element, while its text
            // gives the id.
            _currentAssetVersion = pe.intValue("current-asset/@version", 0);
            _currentAssetSize = pe.longValue("current-size", 0);
        }
    }

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public String userFriendlyTypeName() {
        return USER_TYPE;
    }

    @Override
    public String description() {
        return "Download assets from the server to the local computer";
    }

    /**
     * Progress context.
     * 
     * @return
     */
    public String context() {
        return _context;
    }

    /**
     * Will this task report progress?
     * 
     */
    @Override
    public boolean willReportProgress() {
        return true;
    }

    @Override
    protected String createServiceName() {
        // The service follows the target: with no local file or directory the download goes to the
        // cache, otherwise to that path.
        if (_file == null) {
            return "asset.download.to.cache";
        } else {
            return "asset.download.to.file";
        }
    }

    /**
     * A single asset used?
     * 
     * @return
     */
    public AssetRef asset() {
        return _a;
    }

    /**
     * Download to the given file used instead of cache.
     * 
     * @return
     */
    public LocalFile file() {
        return _file;
    }

    /**
     * Total number of assets that will be downloaded.
     * 
     * @return
     */
    public long totalNbAssets() {
        return _totalNbAssets;
    }

    /**
     * Total size of assets that will (or we think will be) downloaded.
     * 
     * @return
     */
    public long totalSize() {
        return _totalSize;
    }

    /**
     * Total number of assets that have been downloaded.
     * 
     * @return
     */
    public long totalNbDownloaded() {
        return _totalNbDownloaded;
    }

    /**
     * Total size of assets that have been downloaded.
     * 
     * @return
     */
    public long totalSizeDownloaded() {
        return _totalSizeDownloaded;
    }

    /**
     * Total number of assets that have been skipped.
     * 
     * @return
     */
    public long totalNbSkipped() {
        return _totalNbSkipped;
    }

    /**
     * Total size of assets that have been skipped.
     * 
     * @return
     */
    public long totalSizeSkipped() {
        return _totalSizeSkipped;
    }

    /**
     * Total number of assets that have been reported as processed.
     * 
     * @return
     */
    public long totalNbProcessed() {
        return _totalNbProcessed;
    }

    /**
     * Total size of assets that have been processed.
     * 
     * @return
     */
    public long totalSizeProcessed() {
        return _totalSizeProcessed;
    }

    /**
     * Total number of assets that have been decompressed.
     * 
     * @return
     */
    public long totalNbDecompressed() {
        return _totalNbDecompressed;
    }

    /**
     * Total size of assets that have been decompressed.
     * 
     * @return
     */
    public long totalSizeDecompressed() {
        return _totalSizeDecompressed;
    }

    /**
     * Have details of current asset been specified?
     * 
     * @return
     */
    public boolean haveCurrentAsset() {
        // Only the exact sentinel -1 means no current asset. Any other id, including 0, counts as
        // present.
        if (_currentAssetId == -1) {
            return false;
        }
        return true;
    }

    /**
     * Current asset id
     * 
     * @return
     */
    public long currentAssetId() {
        return _currentAssetId;
    }

    /**
     * Current asset version
     * 
     * @return
     */
    public int currentAssetVersion() {
        return _currentAssetVersion;
    }

    /**
     * Current asset size
     * 
     * @return
     */
    public long currentAssetSize() {
        return _currentAssetSize;
    }

    /**
     * Each create method matches one constructor. It calls the inherited create(ch) on the new
     * task and returns that same task.
     */
    public static AssetDownloadTask create(AssetRef asset, AssetDownloadControls dc,
            DTITaskCreateHandler<AssetDownloadTask> ch) {
        AssetDownloadTask task = new AssetDownloadTask(asset, dc);
        task.create(ch);
        return task;
    }

    public static AssetDownloadTask create(AssetRef asset, LocalFile to, AssetDownloadControls dc,
            DTITaskCreateHandler<AssetDownloadTask> ch) {
        AssetDownloadTask task = new AssetDownloadTask(asset, to, dc, true);
        task.create(ch);
        return task;
    }

    public static AssetDownloadTask create(List<NamedAssetRef> as, LocalFile to,
            AssetDownloadControls dc, DTITaskCreateHandler<AssetDownloadTask> ch) {
        AssetDownloadTask task = new AssetDownloadTask(as, to, dc);
        task.create(ch);
        return task;
    }

    public static AssetDownloadTask createForNamespaces(List<NamespaceRef> ns, LocalFile to,
            AssetDownloadControls dc, DTITaskCreateHandler<AssetDownloadTask> ch) {
        AssetDownloadTask task = new AssetDownloadTask(ns, to, dc, true);
        task.create(ch);
        return task;
    }

    public static AssetDownloadTask createForQuery(String query, LocalFile to,
            AssetDownloadControls dc, Namespace ns, List<NamespaceRef> nss,
            DTITaskCreateHandler<AssetDownloadTask> ch) {
        AssetDownloadTask task = new AssetDownloadTask(query, to, dc, ns, nss, true);
        task.create(ch);
        return task;
    }

    @Override
    protected void createServiceArgs(XmlWriter w) {
        // A single asset is sent as an id argument whose version attribute comes from the
        // reference.
        if (_a != null) {
            w.add("id", new String[] { "version", String.valueOf(_a.version()) }, _a.id());
        }
        if (_as != null) {
            for (NamedAssetRef nr : _as) {
                AssetRef asset = nr.asset();
                w.add("id", new String[] { "version", String.valueOf(asset.version()), "name",
                        nr.name() }, asset.id());
            }
        }
        // Each namespace goes out as a source of its own, or as the scope of the query.
        if (_ns != null) {
            for (NamespaceRef nr : _ns) {
                w.add("namespace", nr.path());
            }
        }
        if (_query != null) {
            w.add("where", _query);
        }
        // Collision handling is sent only together with a local target. For example,
        // CollisionProcessing.RENAME is sent as "rename".
        if (_file != null) {
            w.add("file", _file.path());
            w.add("collisions", _dc.collisions().displayName().toLowerCase());
        }
        // The include-asset-name attribute reads "true" when the controls never set it.
        w.add("decompress", new String[] { "include-asset-name", _dc.includeAssetName().toString() },
                _dc.decompress());
        w.add("manifest", _dc.manifest());
        w.add("content", _dc.content());
        w.add("content-only", _dc.assetsWithContentOnly());
        // nb-parents and the transform block are written only for a local target. A stored count
        // of 3 with includeParents off still sends nb-parents 0.
        if (_file != null) {
            if (_dc.includeParents()) {
                w.add("nb-parents", _dc.numberOfParents());
            } else {
                w.add("nb-parents", 0);
            }
            TransformTemplate tt = _dc.transformTemplate();
            if (tt != null) {
                // push and pop nest profile, csv-template and xpath inside a single transform
                // element. A template whose profile, CSV template and layout are all null still
                // writes an empty transform element.
                w.push("transform");
                if (tt.profile() != null) {
                    w.add("profile", tt.profile());
                }
                if (tt.csvTemplate() != null) {
                    w.add("csv-template", tt.csvTemplate());
                }
                if (tt.layout() != null) {
                    // One xpath argument is written per layout path, in the order paths() returns
                    // them.
                    for (String p : tt.layout().paths()) {
                        w.add("xpath", p);
                    }
                }
                w.pop();
            }
        }
        // Uses the controls' current context, not the _context field copied or restored into this
        // task.
        if (_dc.context() != null) {
            w.add("context", _dc.context());
        }
        if (_dc.nameXPath() != null) {
            w.add("name-xpath", _dc.nameXPath());
        }
        // Both conditions must hold: the create flag must be on and a record must be present. The
        // record then writes its own XML.
        if (_dc.shouldCreateExportRecord() && _dc.exportRecord() != null) {
            _dc.exportRecord().describeAsXml(w);
        }
        if (_dc.licences() != null) {
            _dc.licences().describeAsXml(w);
        }
        if (_dc.transcodes() != null) {
            _dc.transcodes().describeAsXml(w);
        }
    }
}
