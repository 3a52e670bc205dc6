/*
 * Gathers deep file, directory and byte counts for a list of server-side folders. execute sends
 * one server.folder.describe call per qualifying entry, and each reply's transform reports that
 * folder's counts to the handler as soon as it arrives. Future.rendezvous then waits for every
 * call before the totals are summed and completed is called. The abort flag is read only inside
 * execute, before the rendezvous is set up.
 */
package arc.mf.model.server.folders;

import arc.mf.client.Output;
import arc.mf.client.file.LocalFile;
import arc.mf.client.future.CombinedFuture;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;
import arc.mf.client.util.AbortListener;
import arc.mf.client.util.CanAbort;
import arc.mf.client.util.CollectionUtil;
import arc.mf.client.util.ListUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;

import java.util.Collection;
import java.util.List;

public class ServerFolderStatisticsTask implements CanAbort {

	/**
	 * Receives per-folder counts through statistics as each reply is transformed, then the summed
	 * totals and per-folder results through completed, or aborted instead of either.
	 */
	public interface StatisticsHandler {
		boolean statistics(long directoryCount, long fileCount, long size);

		void aborted();

		void completed(long directoryCount, long fileCount, long size, List<ServerFolderInfo> infos);
	}

	/**
	 * Fixed at construction; execute walks it in order.
	 */
	private List<LocalFile> _files;
	/**
	 * Running totals: execute resets them and the rendezvous callback adds to them.
	 */
	private long _totalFiles = 0L;
	private long _totalDirs = 0L;
	private long _totalSize = 0L;
	/**
	 * Set by abort and checked between entries and once after the loop.
	 */
	private boolean _aborted;

	protected ServerFolderStatisticsTask(List<LocalFile> files) {
		_files = files;
	}

	public static ServerFolderStatisticsTask create(LocalFile f) {
		return new ServerFolderStatisticsTask(ListUtil.list(f));
	}

	public static ServerFolderStatisticsTask create(List<LocalFile> files) {
		return new ServerFolderStatisticsTask(files);
	}

	public final static ServiceRef SERVER_FOLDER_DESCRIBE = new ServiceRef("server.folder.describe");

	public void execute(final StatisticsHandler sh) {
		_aborted = false;
		// Zeroing here stops a second execute from adding onto the first run's totals.
		_totalFiles = _totalDirs = _totalSize = 0L;
		// Stays null when no entry qualifies, which leads to the zero completion in the else
		// branch.
		Collection<Future<ServerFolderInfo>> serviceCalls = null;
		for (LocalFile lf : _files) {

			if (_aborted) {
				break;
			}

			// Entries of any other LocalFile type are skipped without notice and add nothing to
			// the totals.
			if (!(lf instanceof ServerFolderTreeRef) && !(lf instanceof ServerFolderRef) && !(lf instanceof ServerFolderFile)) {
				continue;
			}

			XmlStringWriter w = new XmlStringWriter();
			String folderName = null;
			String folderPath = null;
			// ServerFolderTreeRef extends ServerFolderRef, so the cast below holds for both types.
			if (lf instanceof ServerFolderTreeRef || lf instanceof ServerFolderRef) {
				ServerFolderRef sf = (ServerFolderRef) lf;
				folderName = sf.folderName();
				folderPath = sf.directoryPath();
			} else {
				ServerFolderFile sf = (ServerFolderFile) lf;
				folderName = sf.folderName();
				folderPath = sf.folderPath();
			}
			w.add("name", folderName);
			w.add("path", folderPath);
			// The count element carries deep="true" and asks the service for recursive counts.
			w.add("count", new String[] { "deep", String.valueOf(true) }, true);
			Future<ServerFolderInfo> fsfi = SERVER_FOLDER_DESCRIBE.call(w.document(), new ServiceTransform<ServerFolderInfo>() {

				@Override
				public ServerFolderInfo transform(XmlElement e, List<Output> outputs) throws Throwable {
					// Missing statistics elements count as 0 rather than failing the transform.
					long files = e.longValue("folder/statistics/total-files", 0L);
					long dirs = e.longValue("folder/statistics/total-directories", 0L);
					long size = e.longValue("folder/statistics/bytes", 0L);
					// Partial report for this folder alone; these arrive in reply order, before
					// the totals.
					sh.statistics(dirs, files, size);
					return new ServerFolderInfo(files, dirs, size, true);
				}
			});

			serviceCalls = CollectionUtil.addTo(serviceCalls, fsfi);
		}
		if (_aborted) {
			sh.aborted();
			return;
		}
		if (CollectionUtil.isNotEmpty(serviceCalls)) {
			// The callback runs only after all collected calls have finished.
			Future.rendezvous(serviceCalls).then(new FutureResult<CombinedFuture<ServerFolderInfo>>() {
				@Override
				public void result(CombinedFuture<ServerFolderInfo> cf) throws Throwable {
					List<ServerFolderInfo> infos = cf.results();
					if (CollectionUtil.isNotEmpty(infos)) {
						for (ServerFolderInfo info : infos) {
							// Totals are held in fields, which execute resets for each run.
							_totalFiles += info.fileCount();
							_totalDirs += info.directoryCount();
							_totalSize += info.size();
						}
					}
					// Totals go out in directories, files, size order, matching the handler's
					// signature.
					sh.completed(_totalDirs, _totalFiles, _totalSize, infos);
				}
			});
		} else {
			// Nothing qualified: totals are zero and the info list is null rather than empty.
			sh.completed(0L, 0L, 0L, null);
		}
	}

	@Override
	public void abort(AbortListener listener) {
		// The listener is told at once, even if calls already sent are still running.
		_aborted = true;
		if (listener != null) {
			listener.aborted(true);
		}
	}
}
