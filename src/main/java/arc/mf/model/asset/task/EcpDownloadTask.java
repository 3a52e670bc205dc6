/*
 * Represents a DTI task that downloads the assets matching a query to a local file using an ECP
 * profile. It is built in two ways. createForQuery builds one from a query, a destination and
 * controls, then asks the server to create it. The restoring constructor rebuilds one from server
 * XML, reading the destination directory and the progress counters. createServiceArgs supplies the
 * arguments for ecp.download.to.file when the task is created.
 */
package arc.mf.model.asset.task;

import arc.mf.client.dti.file.DTIDirectory;
import arc.mf.client.dti.task.DTITask;
import arc.mf.client.dti.task.DTITaskCreateHandler;
import arc.mf.client.file.LocalFile;
import arc.mf.client.util.StringUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;

public class EcpDownloadTask extends DTITask {

	public static final String TYPE = "ecp.download";
	public static final String USER_TYPE = "ECP Download";

	private String _query;
	private long _totalNbAssets;
	private long _totalSize;
	private long _totalNbDownloaded;
	private long _totalSizeDownloaded;
	private long _totalNbSkipped;
	private long _totalSizeSkipped;
	private long _totalNbMissingMetaProfile;
	private long _totalSizeMissingMetaProfile;
	private long _totalNbProcessed;
	private long _totalSizeProcessed;
	private long _totalNbIgnored;
	private long _totalSizeIgnored;
	/**
	 * -1 means no asset is being downloaded; haveCurrentAsset tests for this value.
	 */
	private long _currentAssetId = -1;
	private int _currentAssetVersion;
	private long _currentAssetSize;
	private LocalFile _file;

	private AssetDownloadControls _dc;

	public EcpDownloadTask(String query, LocalFile to, AssetDownloadControls dc) {
		_query = query;
		_file = to;
		_dc = dc;
	}

	/**
	 * Rebuilds a task from its server description and leaves _query and _dc unset. When there is
	 * no progress element, every counter stays 0 and the current asset stays -1. Any count or size
	 * missing from the element also reads as 0.
	 */
	public EcpDownloadTask(long id, State state, XmlElement xe) throws Throwable {
		super(id, state, xe);
		XmlElement de = xe.element("to/directory");
		// Only a directory destination is restored; any other destination leaves _file null.
		if (de != null) {
			_file = new DTIDirectory(de);
		} else {
			_file = null;
		}
		XmlElement pe = xe.element("progress");
		if (pe != null) {
			setProgress(pe.doubleValue("percent"));

			_totalNbAssets = pe.longValue("total/count", 0);
			_totalSize = pe.longValue("total/size", 0);
			_totalNbSkipped = pe.longValue("skipped/count", 0);
			_totalSizeSkipped = pe.longValue("skipped/size", 0);
			_totalNbMissingMetaProfile = pe.longValue("missing-meta-profile/count", 0);
			_totalSizeMissingMetaProfile = pe.longValue("missing-meta-profile/size", 0);

			_totalNbDownloaded = pe.longValue("downloaded/count", 0);
			_totalSizeDownloaded = pe.longValue("downloaded/size", 0);
			_totalNbProcessed = pe.longValue("processed/count", 0);
			_totalSizeProcessed = pe.longValue("processed/size", 0);
			_totalNbIgnored = pe.longValue("ignored/count", 0);
			_totalSizeIgnored = pe.longValue("ignored/size", 0);
			_currentAssetId = pe.longValue("current-asset", -1);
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
		return "Download assets from the server to the local computer using ECP profile.";
	}

	@Override
	public boolean willReportProgress() {
		return true;
	}

	public LocalFile file() {
		return _file;
	}

	public long totalNbAssets() {
		return _totalNbAssets;
	}

	public long totalSize() {
		return _totalSize;
	}

	public long totalNbDownloaded() {
		return _totalNbDownloaded;
	}

	public long totalSizeDownloaded() {
		return _totalSizeDownloaded;
	}

	public long totalNbSkipped() {
		return _totalNbSkipped;
	}

	public long totalSizeSkipped() {
		return _totalSizeSkipped;
	}

	public long totalNbMissingMetaProfile() {
		return _totalNbMissingMetaProfile;
	}

	public long totalSizeMissingMetaProfile() {
		return _totalSizeMissingMetaProfile;
	}

	public long totalNbIgnored() {
		return _totalNbIgnored;
	}

	public long totalSizeIgnored() {
		return _totalSizeIgnored;
	}

	public long totalNbProcessed() {
		return _totalNbProcessed;
	}

	public long totalSizeProcessed() {
		return _totalSizeProcessed;
	}

	public boolean haveCurrentAsset() {
		if (_currentAssetId == -1) {
			return false;
		}
		return true;
	}

	public long currentAssetId() {
		return _currentAssetId;
	}

	public int currentAssetVersion() {
		return _currentAssetVersion;
	}

	public long currentAssetSize() {
		return _currentAssetSize;
	}

	/**
	 * The task is returned right after create is invoked with the handler, so callers get it
	 * before the handler reports anything.
	 */
	public static EcpDownloadTask createForQuery(String query, LocalFile to, AssetDownloadControls dc,
			DTITaskCreateHandler<EcpDownloadTask> ch) {
		EcpDownloadTask task = new EcpDownloadTask(query, to, dc);
		task.create(ch);
		return task;
	}

	@Override
	protected String createServiceName() {
		return "ecp.download.to.file";
	}

	/**
	 * Elements are written only when present; _dc must be non-null, because ecpProfile and
	 * licences are read without a check.
	 */
	@Override
	protected void createServiceArgs(XmlWriter w) {
		if (_file != null) {
			w.add("file", _file.path());
		}
		if (!StringUtil.isEmptyOrNull(_dc.ecpProfile())) {
			w.add("profile", _dc.ecpProfile());
		}
		if (_query != null) {
			w.add("where", _query);
		}

		if (_dc.licences() != null) {
			_dc.licences().describeAsXml(w);
		}
	}

}
