/*
 * Imports server-side folders and files into assets. An optional parent collection is created
 * first. A statistics scan then counts files and bytes, and each server entry of the list becomes
 * a future that calls asset.create, asset.set or asset.import.fcp with a folder: URL. The futures
 * are combined with Future.sequence, and their per-entry counts are summed into the final report.
 * While a request runs, a GWT Timer polls its server status and forwards progress to the
 * ProgressHandler. The fields _st, _sr, _timer and _aborted are shared between these stages and
 * abort(), which stops either the scan or the running request and its poll.
 */
package arc.mf.model.asset.task;

import arc.mf.client.Output;
import arc.mf.client.ServiceRequest;
import arc.mf.client.ServiceStatusHandler;
import arc.mf.client.ServiceTask;
import arc.mf.client.file.LocalFile;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;
import arc.mf.client.future.FutureResultOrError;
import arc.mf.client.future.SequencedFuture;
import arc.mf.client.task.UnitsOfWork;
import arc.mf.client.util.AbortListener;
import arc.mf.client.util.CanAbort;
import arc.mf.client.util.CollectionUtil;
import arc.mf.client.util.StringUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.relationship.RelateToRequest;
import arc.mf.model.server.folders.ServerFolderInfo;
import arc.mf.model.server.folders.ServerFolderStatisticsTask;
import arc.mf.model.server.folders.ServerFolders;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;
import arc.mf.session.ServiceResponseHandler;

import com.google.gwt.user.client.Timer;

import java.util.Collection;
import java.util.List;

/**
 * Built through create(), which picks the target: a namespace for new assets or an existing asset
 * to receive content. execute() then drives the whole import.
 */
public class ServerFolderImportTask implements CanAbort {

    /**
     * Service references used by the import futures. The parent collection in execute() is created
     * through AssetServices.ASSET_CREATE instead.
     */
    public static final ServiceRef ASSET_CREATE = new ServiceRef("asset.create");
    public static final ServiceRef ASSET_SET = new ServiceRef("asset.set");
    public static final ServiceRef ASSET_IMPORT_FCP = new ServiceRef("asset.import.fcp");
    public static final ServiceRef SERVER_TASK_NAMED_DESCRIBE = new ServiceRef("server.task.named.describe");

    /**
     * Calls arrive in this order: scanned(0, 0), then interim and final scanned counts, then for
     * each entry start, repeated progress and end, or failed; finished comes last with the summed
     * totals.
     */
    public interface ProgressHandler {
        void scanned(long nbFiles, long totalSize);

        void start(long fileId, long nbFiles, long totalSize, LocalFile file);

        void progress(long fileId, String state, long nbFiles, long totalSize, LocalFile file, long completed, long bytes, long skipped);

        void end(long fileId, LocalFile file);

        void failed(Throwable error);

        void finished(long processed, long size);
    }

    /**
     * Namespace target: entries become new assets under ns, and FCP imports use its path.
     */
    public static ServerFolderImportTask create(NamespaceRef ns, RelateToRequest r, List<LocalFile> files, AssetImportControls ic) {
        return new ServerFolderImportTask(ns, r, files, ic);
    }

    /**
     * Existing-asset target: single-file and archive imports set this asset's content with
     * asset.set instead of creating a new asset.
     */
    public static ServerFolderImportTask create(AssetRef a, RelateToRequest r, List<LocalFile> files, AssetImportControls ic) {
        return new ServerFolderImportTask(a, r, files, ic);
    }


    /**
     * Set by abort() once the scan is over. Every import future checks it at the start, so entries
     * not yet begun do no work. ingest() clears it.
     */
    private boolean _aborted;
    /**
     * Each constructor assigns only one of _ns and _a; the other stays null.
     */
    private NamespaceRef _ns;
    private AssetRef _a;
    private RelateToRequest _rr;
    private List<LocalFile> _files;
    private AssetImportControls _ic;
    /**
     * Non-null only while the statistics scan runs. abort() and completed() clear it, which is how
     * completed() tells a finished scan from an aborted one.
     */
    private ServerFolderStatisticsTask _st;
    /**
     * _sr and _timer hold the request of the entry most recently started and its status poll. Each
     * response handler cancels and clears _timer to end the poll.
     */
    private ServiceRequest _sr;
    private Timer _timer;

    private ServerFolderImportTask(NamespaceRef ns, RelateToRequest r, List<LocalFile> files, AssetImportControls ic) {
        _ns = ns;
        _rr = r;
        _files = files;
        _ic = ic;
    }

    private ServerFolderImportTask(AssetRef a, RelateToRequest r, List<LocalFile> files, AssetImportControls ic) {
        _a = a;
        _rr = r;
        _files = files;
        _ic = ic;
    }

    /**
     * True when constructed from an AssetRef, which routes single-file and archive imports to
     * asset.set.
     */
    public boolean isExistingAsset() {
        if (_a == null) {
            return false;
        }
        return true;
    }

    public AssetRef assetRef() {
        if (_a == null) {
            return null;
        }
        return _a;
    }

    public String namespacePath() {
        if (_ns == null) {
            return null;
        }
        return _ns.path();
    }

    /**
     * Counts every entry of _files, including those that ingest() skips because they are not
     * server folders. Null or empty gives 0.
     */
    public int totalOperations() {
        if (CollectionUtil.isEmpty(_files)) {
            return 0;
        }
        return _files.size();
    }

    @Override
    public void abort(AbortListener listener) {
        // While the scan runs, aborting is handed to the statistics task. Clearing _st makes a
        // late completed() call do nothing, so ingest() never starts.
        if (_st != null) {
            _st.abort(listener);
            _st = null;
            return;
        }
        // Once the scan is done, the poll stops, the request in flight is aborted and no later
        // entry starts.
        _aborted = true;
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
        if (_sr != null) {
            _sr.abort();
            _sr = null;
        }
        // The listener may be null. It is told of the abort at once, without waiting for the
        // server.
        if (listener != null) {
            listener.aborted(true);
        }
    }

    public void execute(final ProgressHandler ph) {
        // Aborts any scan left over from an earlier call before starting again.
        if (_st != null) {
            _st.abort(null);
            _st = null;
        }
        // A requested parent collection is created first and its id stored in the controls, so
        // each entry request can add it as pid or parent. The scan starts only after that id is
        // known.
        if (_ic.createParentCollection()) {
            XmlStringWriter w = new XmlStringWriter();
            w.add("collection", true);
            String name = _ic.parentCollectionName();
            if (!StringUtil.isEmptyOrNull(name)) {
                w.add("name", name);
            }
            String ns = _ns == null ? null : _ns.path();
            if (!StringUtil.isEmptyOrNull(ns)) {
                w.add("namespace", ns);
            }
            AssetServices.ASSET_CREATE.call(w.document(), new ServiceTransform<XmlElement>() {

                @Override
                public XmlElement transform(XmlElement se, List<Output> outputs) throws Throwable {
                    return se;
                }

            }).then(new FutureResultOrError<XmlElement>() {
                @Override
                public void result(XmlElement r) throws Throwable {
                    // The id read from the asset.create response becomes the parent for the
                    // entries of this run.
                    long id = r.longValue("id");
                    _ic.setParentCollectionId(id);
                    prepare(ph);
                }

                @Override
                public boolean error(Throwable e) {
                    // A failed collection creation ends the run here: neither the scan nor the
                    // imports start.
                    ph.failed(e);
                    return false;
                }

            });
        } else {
            prepare(ph);
        }
    }

    private void prepare(final ProgressHandler ph) {
        // Reports zero counts first, so the handler can show a scan in progress before any
        // statistics arrive.
        ph.scanned(0, 0);
        _st = ServerFolderStatisticsTask.create(_files);
        _st.execute(new ServerFolderStatisticsTask.StatisticsHandler() {
            @Override
            public boolean statistics(long nbDirectories, long nbFiles, long totalSize) {
                // Interim counts from the scan, passed on as they arrive.
                ph.scanned(nbFiles, totalSize);
                return true;
            }

            @Override
            public void completed(long nbDirs, long nbFiles, long totalFileLength, List<ServerFolderInfo> infos) {
                // _st is null when abort() ran during the scan; in that case the final counts are
                // dropped and nothing is imported.
                if (_st != null) {
                    _st = null;
                    ph.scanned(nbFiles, totalFileLength);
                    ingest(nbFiles, totalFileLength, infos, ph);
                }
            }

            public void aborted() {
                // Clears _st so a later abort() no longer targets the ended statistics task.
                _st = null;
            }
        });

    }

    /**
     * infos holds one entry per server entry of _files, in the same order.
     */
    private void ingest(long nbFiles, long totalFileLength, final List<ServerFolderInfo> infos, final ProgressHandler ph) {
        // Clears any abort flag left from an earlier run so the new futures go ahead.
        _aborted = false;
        Collection<Future<ServerFolderImportResult>> ops = null;
        XmlStringWriter w = new XmlStringWriter();

        // fileId is the 1-based position in _files counting all entries, while k walks infos,
        // which holds only server entries. For _files = [local, server, server], the server
        // entries get fileIds 2 and 3 and infos indices 0 and 1.
        int fileId = 0;
        int k = 0;
        for (LocalFile lf : _files) {
            fileId++;

            // Entries that are not server folders get no future and consume no info, so k does not
            // advance for them.
            if (!ServerFolders.isServerFolder(lf)) {
                continue;
            }
            final ServerFolderInfo info = infos.get(k++);

            Future<ServerFolderImportResult> f = null;

            // Chooses the path. A directory with no profile but a compression level becomes one
            // archive asset. Any other directory, and a file when a profile is set, goes through
            // asset.import.fcp. A file without a profile becomes one asset.
            if ((lf.isFile() && _ic.hasProfile()) || !lf.isFile()) {
                if (!lf.isFile() && (!_ic.hasProfile() && _ic.hasCompressionLevel())) {
                    f = importDirectoryAsSingleArchive(fileId, lf, info, this, ph);
                } else {
                    f = importDirectoryWithFcp(fileId, lf, info, this, ph);
                }
            } else {
                f = importSingleFile(fileId, lf, info, this, ph);
            }
            // Collects each entry's future for the sequence below.
            ops = CollectionUtil.addTo(ops, f);
        }

        // Complete process with sequenced futures.
        if (CollectionUtil.isNotEmpty(ops)) {
            // When the sequence yields its results, they are summed and only processed and size
            // are passed on. For example, results (1, 0, 100) and (42, 0, 5000) give finished(43,
            // 5100).
            Future.sequence(ops).then(new FutureResult<SequencedFuture<ServerFolderImportResult>>() {
                @Override
                public void result(SequencedFuture<ServerFolderImportResult> sf) throws Throwable {
                    long processed = 0;
                    long skipped = 0;
                    long size = 0;
                    List<ServerFolderImportResult> results = sf.results();
                    if (CollectionUtil.isNotEmpty(results)) {
                        for (ServerFolderImportResult result : results) {
                            processed += result.processed();
                            skipped += result.skipped();
                            size += result.size();
                        }
                    }
                    ph.finished(processed, size);
                }
            });
        } else {
            // Finish early since there are no futures
            ph.finished(0, 0);
        }
    }

    /**
     * Builds one asset from a whole server folder, sent as a folder: URL with a compress-level
     * attribute. The result is either new content for the existing asset or a new asset in the
     * namespace.
     */
    private Future<ServerFolderImportResult> importDirectoryAsSingleArchive(final int fileId, final LocalFile file, final ServerFolderInfo info,
            final ServerFolderImportTask it, final ProgressHandler ph) {
        return new Future<ServerFolderImportResult>() {
            @Override
            protected void doFutureWork() throws Throwable {
                // Entries reached after abort() return without sending a request.
                if (_aborted) {
                    return;
                }
                ph.start(fileId, info.fileCount(), info.size(), file);
                AssetImportControls controls = it._ic;
                XmlStringWriter w = new XmlStringWriter();

                // The target element differs: the existing asset's id, or the namespace for a new
                // asset.
                if (isExistingAsset()) {
                    // Setting content on an existing asset
                    w.add("id", it.assetRef().id());
                } else {
                    // Creating a new asset
                    w.add("namespace", it.namespacePath());
                }

                // A non-empty name in the controls overrides the folder's own name.
                String assetName = ((controls != null) && (!StringUtil.isEmptyOrNull(controls.name()))) ? controls.name() : file.name();
                w.add("name", assetName);

                if (controls != null) {
                    if (!StringUtil.isEmptyOrNull(controls.type())) {
                        w.add("type", controls.type());
                    }
                    if (!StringUtil.isEmptyOrNull(controls.description())) {
                        w.add("description", controls.description());
                    }
                    if (controls.collection()) {
                        w.add("collection", controls.collection());
                    }
                    if (controls.licence()) {
                        w.add("licence", controls.licence());
                    }
                    if (!StringUtil.isEmptyOrNull(controls.meta())) {
                        w.push("meta");
                        w.appValue(controls.metaContent());
                        w.pop();
                    }
                    // An id of zero or less means no parent collection was created, so pid is left
                    // out.
                    if (controls.parentCollectionId() > 0) {
                        w.add("pid", controls.parentCollectionId());
                    }
                }

                // The folder path becomes a folder: URL carrying the controls' compression level
                // as its compress-level attribute.
                w.add("url", new String[] { "compress-level", String.valueOf(controls.compressionLevel()) },
                        "folder:" + file.path());

                if (isExistingAsset()) {
                    // Setting content on an existing asset
                    _sr = ASSET_SET.execute(w.document(), new ServiceResponseHandler() {
                        @Override
                        public void processResponse(XmlElement xe, List<Output> outputs) throws Throwable {
                            if (_timer != null) {
                                _timer.cancel();
                                _timer = null;
                            }
                            ph.end(fileId, file);
                            // Setting content on an existing asset counts as one processed item.
                            // Creating a new asset below counts every file in the folder.
                            setResult(new ServerFolderImportResult(1, 0, info.size()));
                        }
                    });
                } else {
                    // Creating a new asset
                    _sr = ASSET_CREATE.execute(w.document(), new ServiceResponseHandler() {
                        @Override
                        public void processResponse(XmlElement xe, List<Output> outputs) throws Throwable {
                            if (_timer != null) {
                                _timer.cancel();
                                _timer = null;
                            }
                            ph.end(fileId, file);
                            setResult(new ServerFolderImportResult(info.fileCount(), 0, info.size()));
                        }
                    });
                }
                // Polls the request's server status, first after 100 ms and then every 250 ms
                // while _timer is set.
                _timer = new Timer() {
                    @Override
                    public void run() {
                        _sr.status(new ServiceStatusHandler() {
                            public void status(ServiceTask st) {
                                if (st != null) {
                                    // A failure is reported to the handler and ends the entry with
                                    // an error. Returning before the reschedule also stops the
                                    // poll.
                                    if (st.failed()) {
                                        ph.failed(st.exception());
                                        setError(st.exception());
                                        // No need to reschedule the timer.
                                        return;
                                    } else if (st.finished()) {
                                        // The response handler reports the end.
                                        return;
                                    } else {
                                        // Only the completed count is forwarded; bytes and skipped
                                        // go out as 0 on this path.
                                        long total = st.totalOperations();
                                        long completed = st.subOperationsCompleted();
                                        ph.progress(fileId, "CONSUMING", info.fileCount(), info.size(), file, completed, 0, 0);
                                    }
                                }
                                // _timer is null once the response handler has run or abort() has
                                // cancelled it, and that ends the loop.
                                if (_timer != null) {
                                    _timer.schedule(250);
                                }
                            }
                        });
                    }
                };
                _timer.schedule(100);
            }
        };

    }

    /**
     * Imports a server folder, or a single file when a profile is set, through asset.import.fcp
     * under the namespace path. It asks for a server task that counts files and bytes so the poll
     * can report them.
     */
    private Future<ServerFolderImportResult> importDirectoryWithFcp(final int fileId, final LocalFile file, final ServerFolderInfo info,
            final ServerFolderImportTask it, final ProgressHandler ph) {
        return new Future<ServerFolderImportResult>() {
            @Override
            protected void doFutureWork() throws Throwable {
                if (_aborted) {
                    return;
                }
                ph.start(fileId, info.fileCount(), info.size(), file);
                AssetImportControls controls = it._ic;
                XmlStringWriter w = new XmlStringWriter();
                // Only the namespace is sent on this path; no id element is written.
                w.add("namespace", namespacePath());

                if (controls != null) {
                    if (!StringUtil.isEmptyOrNull(controls.profile())) {
                        w.add("profile", controls.profile());
                    }
                    // Here the parent collection goes in a parent element, not in pid as for
                    // asset.create and asset.set.
                    if (controls.parentCollectionId() > 0) {
                        w.add("parent", controls.parentCollectionId());
                    }
                    w.add("import-empty-folders", controls.importEmptyFolders());
                }
                w.push("task");
                // The task name carries the current time in milliseconds, so each call gets its
                // own name.
                w.add("name", "adesktop.fcp." + System.currentTimeMillis());
                w.add("count-files", true);
                w.add("report-bytes", true);
                w.pop();
                w.add("url", "folder:" + file.path());
                _sr = ASSET_IMPORT_FCP.execute(w.document(), new ServiceResponseHandler() {
                    @Override
                    public void processResponse(XmlElement xe, List<Output> outputs) throws Throwable {
                        // The response's imported value becomes the processed count, with -1 when
                        // the attribute is absent.
                        long processed = xe.longValue("imported", -1);
                        if (_timer != null) {
                            _timer.cancel();
                            _timer = null;
                        }
                        ph.end(fileId, file);
                        // Skipped is recorded as 0 in the result even though the poll reports
                        // skipped counts.
                        setResult(new ServerFolderImportResult(processed, 0, info.size()));
                    }
                });
                _timer = new Timer() {
                    @Override
                    public void run() {
                        // Unlike the archive path, finish does not stop polling here; it keeps
                        // rescheduling until the response handler clears _timer. A failure ends
                        // the entry.
                        _sr.status(new ServiceStatusHandler() {
                            public void status(ServiceTask st) {
                                if (st != null) {
                                    if (st.failed()) {
                                        ph.failed(st.exception());
                                        setError(st.exception());
                                        return;
                                    }
                                    // Progress reporting
                                    long total = st.totalOperations();
                                    long completed = st.subOperationsCompleted();

                                    // Bytes and skipped come from the task's named units of work.
                                    // Each stays 0 when the server reports no such unit.
                                    long bytes = 0;
                                    UnitsOfWork bytesUow = st.unitOfWork("bytes");
                                    if (bytesUow != null) {
                                        bytes = bytesUow.total();
                                    }

                                    long skipped = 0;
                                    UnitsOfWork skipUow = st.unitOfWork("skipped");
                                    if (skipUow != null) {
                                        skipped = skipUow.total();
                                    }

                                    ph.progress(fileId, "CONSUMING", info.fileCount(), info.size(), file, completed, bytes, skipped);
                                }
                                // A null status also reaches this point, so polling continues
                                // until the response handler or abort() clears _timer.
                                if (_timer != null) {
                                    _timer.schedule(250);
                                }
                            }
                        });
                    }
                };
                _timer.schedule(100);
            }
        };
    }

    /**
     * Turns one server file with no profile into one asset, either created in the namespace or set
     * as content of the existing asset. Either way it counts as one processed item.
     */
    private Future<ServerFolderImportResult> importSingleFile(final int fileId, final LocalFile file, final ServerFolderInfo info,
            final ServerFolderImportTask it, final ProgressHandler ph) {
        return new Future<ServerFolderImportResult>() {
            @Override
            protected void doFutureWork() throws Throwable {
                if (_aborted) {
                    return;
                }
                ph.start(fileId, info.fileCount(), info.size(), file);
                AssetImportControls controls = it._ic;
                XmlStringWriter w = new XmlStringWriter();

                if (isExistingAsset()) {
                    // Setting content on an existing asset
                    w.add("id", assetRef().id());
                } else {
                    // Creating a new asset
                    w.add("namespace", namespacePath());
                }

                // A non-empty name in the controls overrides the file's own name, as on the
                // archive path.
                w.add("name", ((controls != null) && (!StringUtil.isEmptyOrNull(controls.name()))) ? controls.name() : file.name());

                if (controls != null) {
                    if (!StringUtil.isEmptyOrNull(controls.type())) {
                        w.add("type", controls.type());
                    }
                    if (!StringUtil.isEmptyOrNull(controls.description())) {
                        w.add("description", controls.description());
                    }
                    if (controls.collection()) {
                        w.add("collection", controls.collection());
                    }
                    if (controls.licence()) {
                        w.add("licence", controls.licence());
                    }
                    if (!StringUtil.isEmptyOrNull(controls.meta())) {
                        w.push("meta");
                        w.appValue(controls.metaContent());
                        w.pop();
                    }
                    // Parent collection ids of zero or less are left out, as on the archive path.
                    if (controls.parentCollectionId() > 0) {
                        w.add("pid", controls.parentCollectionId());
                    }
                }
                // A negative compression level gives a null compress-level value. A zero or
                // positive level is sent as text, so 6 becomes "6".
                w.add("url", new String[] { "compress-level", (controls.compressionLevel() >= 0) ? String.valueOf(controls.compressionLevel()) : null },
                        "folder:" + file.path());

                if (isExistingAsset()) {
                    // Setting content on an existing asset
                    _sr = ASSET_SET.execute(w.document(), new ServiceResponseHandler() {
                        @Override
                        public void processResponse(XmlElement xe, List<Output> outputs) throws Throwable {
                            if (_timer != null) {
                                _timer.cancel();
                                _timer = null;
                            }
                            ph.end(fileId, file);
                            setResult(new ServerFolderImportResult(1, 0, info.size()));
                        }
                    });
                } else {
                    // Creating a new asset
                    _sr = ASSET_CREATE.execute(w.document(), new ServiceResponseHandler() {
                        @Override
                        public void processResponse(XmlElement xe, List<Output> outputs) throws Throwable {
                            if (_timer != null) {
                                _timer.cancel();
                                _timer = null;
                            }
                            ph.end(fileId, file);
                            setResult(new ServerFolderImportResult(1, 0, info.size()));
                        }
                    });
                }
                // Same polling schedule as the other paths: first check after 100 ms, then every
                // 250 ms.
                _timer = new Timer() {
                    @Override
                    public void run() {
                        _sr.status(new ServiceStatusHandler() {
                            public void status(ServiceTask st) {
                                // A finished task gets no special case here; polling goes on until
                                // the response handler clears _timer.
                                if (st != null) {
                                    if (st.failed()) {
                                        ph.failed(st.exception());
                                        setError(st.exception());
                                        return;
                                    }
                                    long total = st.totalOperations();
                                    long completed = st.subOperationsCompleted();
                                    // Unlike the other paths, progress reports the task's total
                                    // operations as the file count instead of info.fileCount().
                                    ph.progress(fileId, "CONSUMING", total, info.size(), file, completed, 0, 0);
                                }
                                if (_timer != null) {
                                    _timer.schedule(250);
                                }
                            }
                        });
                    }
                };
                _timer.schedule(100);
            }
        };
    }

}
