/*
 * Describes a DTI task that downloads the assets matching a where query as KML into a local file,
 * optionally with thumbnails. A task is either created by createForQuery, which passes the new
 * task to the inherited create(ch), or rebuilt from stored XML together with its progress totals.
 * createServiceArgs writes the file, the query, an optional template and an optional thumbnail
 * argument for a fixed service name.
 */
package arc.mf.model.asset.task;

import arc.mf.client.dti.file.DTIFile;
import arc.mf.client.dti.task.DTITask;
import arc.mf.client.dti.task.DTITaskCreateHandler;
import arc.mf.client.file.LocalFile;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;

public class AssetKmlDownloadTask extends DTITask {

    public static final String TYPE = "asset.kml.download";
    public static final String USER_TYPE = "Asset KML Download";

    private AssetDownloadControls _dc;
    private LocalFile _file;
    private String _where;
    private String _template;
    private boolean _generateThumbnails;
    private int _thumbnailSize;
    /**
     * The totals start at 0 and are set only when a task is rebuilt from XML that has a progress
     * element.
     */
    private long _totalAssets = 0, _totalSize = 0, _totalDownloaded = 0;

    public AssetKmlDownloadTask(String where, LocalFile file, String template,
            boolean generateThumbnails, int thumbnailSize, AssetDownloadControls dc) {
        _where = where;
        _dc = dc;
        _file = file;
        _template = template;
        _generateThumbnails = generateThumbnails;
        _thumbnailSize = thumbnailSize;
    }

    /**
     * Only a to/file target is read; when there is none, _file is null.
     */
    public AssetKmlDownloadTask(long id, DTITask.State state, XmlElement xe) throws Throwable {
        super(id, state, xe);
        XmlElement fe = xe.element("to/file");
        if (fe != null) {
            _file = new DTIFile(fe);
        } else {
            _file = null;
        }
        XmlElement pe = xe.element("progress");
        if (pe != null) {
            setProgress(pe.doubleValue("percent"));
            // These values are read without defaults, unlike the counters of the asset download
            // task. The downloaded value is a single number with no count and size split.
            _totalAssets = pe.longValue("total/count");
            _totalSize = pe.longValue("total/size");
            _totalDownloaded = pe.longValue("downloaded");
        }
    }

    public long totalAssets() {
        return _totalAssets;
    }

    public long totalSize() {
        return _totalSize;
    }

    public long totalDownloaded() {
        return _totalDownloaded;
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
        return "Download assets as KML, which is compatible with Google Earth, from the server to the local computer";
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
        return "asset.kml.download.to.file";
    }

    public LocalFile file() {
        return _file;
    }

    public String where() {
        return _where;
    }

    public String template() {
        return _template;
    }

    public static AssetKmlDownloadTask createForQuery(String where, LocalFile file, String template,
            boolean generateThumbnails, int thumbnailSize, AssetDownloadControls dc,
            DTITaskCreateHandler<AssetKmlDownloadTask> ch) {
        AssetKmlDownloadTask task = new AssetKmlDownloadTask(where, file, template,
                generateThumbnails, thumbnailSize, dc);
        task.create(ch);
        return task;
    }

    @Override
    protected void createServiceArgs(XmlWriter w) {
        // _file must be non-null here, since its path is read without a check. The where query is
        // always sent, even when it is null.
        w.add("file", _file.path());
        w.add("where", _where);
        if (_template != null) {
            w.add("template", _template);
        }
        if (_generateThumbnails) {
            // Integer.MIN_VALUE stands for no size, and in that case null is passed as the size
            // attribute value. A size of 128 is sent as "128".
            w.add("thumbnail",
                    new String[] { "size",
                            _thumbnailSize == Integer.MIN_VALUE ? null : String.valueOf(_thumbnailSize) },
                    true);
        }
    }
}
