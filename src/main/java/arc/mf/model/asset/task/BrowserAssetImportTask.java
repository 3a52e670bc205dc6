/*
 * Imports a list of local files into the server as assets, optionally first creating a parent
 * collection asset that each imported file is then added to. execute cancels any earlier run,
 * optionally creates the collection, then prepare runs a file-statistics scan, and when the scan
 * completes ingest walks the files with an ImportVisitor. For each file the visitor builds an
 * asset.set or asset.create request, uploads the file, and signals the walk through the completed
 * listener only after the reply arrives. Progress, skipped files, failures and the end of the walk
 * go to a ProgressHandler. The fields _st and _iv record which phase is running, so abort knows
 * what to stop.
 */
package arc.mf.model.asset.task;

import arc.mf.client.Output;
import arc.mf.client.file.BrowserFileStatisticsTask;
import arc.mf.client.file.LocalFile;
import arc.mf.client.file.LocalFileVisit;
import arc.mf.client.future.DerivativeFuture;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureAbortListener;
import arc.mf.client.future.FutureResult;
import arc.mf.client.future.FutureResultOrError;
import arc.mf.client.util.AbortListener;
import arc.mf.client.util.CanAbort;
import arc.mf.client.util.ListUtil;
import arc.mf.client.util.StringUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceServices;
import arc.mf.model.asset.relationship.RelateToRequest;
import arc.mf.model.geo.GeoShape;
import arc.mf.model.service.ServiceCall;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;

import java.util.List;

public class BrowserAssetImportTask implements CanAbort {

	public static final ServiceRef ASSET_SET = new ServiceRef("asset.set");
	public static final ServiceRef ASSET_CREATE = new ServiceRef("asset.create");

	/**
	 * Callbacks for one import run. The index i is zero-based and counts files only, not
	 * directories. totalFileLength is the larger of the scanned total and the bytes visited so
	 * far.
	 */
	public interface ProgressHandler {

		void scanned(long nbFiles, long totalFileLength);

		void start(long i, long nb, long totalFileLength, LocalFile f);

		void progress(long i, long nb, long totalFileLength, LocalFile f, long progress, long total);

		void end(long i, LocalFile f);

		void failed(Throwable e);

		void finished(long nbFiles, long totalFileLength);

		void incNbSkipped();
	}

	/**
	 * Set only by the namespace factory; new assets are placed under this path. It stays null when
	 * an existing asset is the target.
	 */
	private NamespaceRef _ns;

	/**
	 * Set only by the asset factory; asset.set then addresses this asset id instead of a path.
	 */
	private AssetRef _a;

	private RelateToRequest _rr;

	private List<LocalFile> _files;

	AssetImportControls _ic;

	/**
	 * Non-null only while the statistics scan runs; completed() treats null as a sign the run was
	 * aborted.
	 */
	private BrowserFileStatisticsTask _st;

	/**
	 * Non-null from the start of ingest until abort clears it.
	 */
	private ImportVisitor _iv;

	private BrowserAssetImportTask(NamespaceRef ns, RelateToRequest r, List<LocalFile> files, AssetImportControls ic) {
		_ns = ns;
		_rr = r;
		_files = files;
		_ic = ic;
	}

	private BrowserAssetImportTask(AssetRef a, RelateToRequest r, List<LocalFile> files, AssetImportControls ic) {
		_a = a;
		_rr = r;
		_files = files;
		_ic = ic;
	}

	public String namespacePath() {
		if (_ns == null) {
			return null;
		}
		return _ns.path();
	}

	/**
	 * Only the active phase is aborted, checking the scan first, and that phase reports to l. When
	 * no phase is running, l is told at once that the abort succeeded.
	 */
	@Override
	public void abort(AbortListener l) {
		if (_st != null) {
			_st.abort(l);
			// Clearing the field makes the scan's completed() return without starting ingest.
			_st = null;
			// l invoked
			return;
		}
		if (_iv != null) {
			_iv.abort(l);
			_iv = null;
			// l invoked
			return;
		}
		if (l != null) {
			l.aborted(true);
		}
	}

	public static BrowserAssetImportTask create(NamespaceRef ns, RelateToRequest r, List<LocalFile> files,
			AssetImportControls ic) {

		return new BrowserAssetImportTask(ns, r, files, ic);
	}

	public static BrowserAssetImportTask create(AssetRef a, RelateToRequest r, List<LocalFile> files,
			AssetImportControls ic) {

		return new BrowserAssetImportTask(a, r, files, ic);
	}

	/**
	 * Any earlier scan or import is aborted without a listener, so calling execute again restarts
	 * from scratch.
	 */
	public void execute(final ProgressHandler ph) {
		if (_st != null) {
			_st.abort(null);
			_st = null;
		}
		if (_iv != null) {
			_iv.abort(null);
			_iv = null;
		}
		// The collection is created before scanning so its id is set before any file asset is
		// made. The visitor adds files as members only when parentCollectionId() is above zero.
		if (_ic.createParentCollection()) {
			XmlStringWriter w = new XmlStringWriter();
			w.add("collection", true);
			String name = _ic.parentCollectionName();
			if (!StringUtil.isEmptyOrNull(name)) {
				w.add("name", name);
			}
			final String ns = _ns == null ? null : _ns.path();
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
					// The id in the asset.create reply becomes the collection that later assets
					// are added to.
					long id = r.longValue("id");
					_ic.setParentCollectionId(id);
					prepare(ph);
				}

				@Override
				public boolean error(Throwable e) {
					ph.failed(e);
					return false;
				}
			});
		} else {
			prepare(ph);
		}

	}

	/**
	 * Runs the statistics scan over _files so the visitor knows the expected number of files and
	 * bytes before any upload starts.
	 */
	private void prepare(final ProgressHandler ph) {
		_st = BrowserFileStatisticsTask.create(_files);
		_st.execute(new BrowserFileStatisticsTask.StatisticsHandler() {
			public boolean statistics(long nbDirectories, long nbFiles, long totalSize) {
				ph.scanned(nbFiles, totalSize);
				return true;
			}

			public void completed(long nbDirs, long nbFiles, long totalFileLength) {
				// abort sets _st to null before the scan reports, so null here means the run was
				// cancelled.
				if (_st == null) {
					// Aborted
					return;
				}
				_st = null;
				ingest(nbFiles, totalFileLength, ph);
			}

			public void aborted() {
				_st = null;
			}
		});
	}

	private void ingest(long nbFiles, long totalFileLength, ProgressHandler ph) {
		_iv = new ImportVisitor(this, nbFiles, totalFileLength, ph);
		LocalFileVisit.visit(_files, _iv);
	}

	/**
	 * Visits each entry of the walk and starts one asynchronous server call per entry. Returning
	 * true leaves the walk waiting until cl.completed() or cl.aborted() is called.
	 */
	static class ImportVisitor implements LocalFileVisit.Visitor {

		BrowserAssetImportTask _it;

		private long _nbFiles;

		private long _expectedTotalFileLength;

		private ProgressHandler _ph;

		/**
		 * Number of files started so far. It is used as the next file's index and as the file
		 * count passed to finished().
		 */
		private long _i;

		/**
		 * Running sum of the lengths of files visited so far.
		 */
		private long _totalFileLength;

		private Future _f;

		private boolean _aborted;

		public ImportVisitor(BrowserAssetImportTask it, long nbFiles, long totalFileLength, ProgressHandler ph) {
			_it = it;
			_nbFiles = nbFiles;
			_expectedTotalFileLength = totalFileLength;
			_ph = ph;
		}

		/**
		 * Setting _aborted makes later visits return false. If an upload is in flight, its future
		 * is aborted and the outcome is passed on to al.
		 */
		public void abort(final AbortListener al) {
			_aborted = true;
			if (_f == null) {
				if (al != null) {
					al.aborted(true);
				}
			} else {
				_f.abort(new FutureAbortListener() {
					@Override
					public void aborted(Outcome outcome, Throwable ae) {
						if (al != null) {
							al.aborted(outcome.terminated());
						}
						_f = null;
					}
				});
			}
		}

		public boolean visit(final String parentPath, final LocalFile f, final LocalFileVisit.CompletedListener cl) {
			if (_aborted) {
				return false;
			}
			// Directories are not uploaded. With importEmptyFolders, the matching namespace is
			// checked, created if absent, and the walk resumes once that call returns; an error
			// aborts the walk. Otherwise the walk continues at once.
			if (!f.isFile()) {
				if (_it._ic.importEmptyFolders()) {
					_it.namespaceExists(parentPath, f).go()
							.then(new DerivativeFuture<XmlElement, XmlElement>() {
								@Override
								protected void doFutureWork() throws Throwable {
									XmlElement pr = past().result();
									boolean exists = pr.booleanValue("exists", false);
									if (!exists) {
										_it.createNamespaceInFuture(parentPath, f)
												.then(new FutureResult<XmlElement>() {

													@Override
													public void result(XmlElement r) throws Throwable {
														setResult(r);
													}
												});
									} else {
										setResult(pr);
									}
								}
							}).then(new FutureResultOrError<XmlElement>() {

								@Override
								public void result(XmlElement r) throws Throwable {
									cl.completed();
								}

								@Override
								public boolean error(Throwable e) {
									cl.aborted();
									return false;
								}
							});
					return true;
				} else {
					cl.completed();
					return true;
				}
			}
			// The reported total never falls below the bytes already seen. For example, if the
			// scan said 100 and the files so far add up to 120, totals of 120 are reported.
			_totalFileLength += f.length();
			long totalLength = _expectedTotalFileLength;
			if (_totalFileLength > totalLength) {
				totalLength = _totalFileLength;
			}
			// The index is taken before the increment, so the first file is 0 and _i becomes 1.
			final long ii = _i++;
			// _f is assigned before start is reported so that an abort during the upload can
			// cancel it.
			_f = _it.createAssetInFuture(ii, _nbFiles, totalLength, parentPath, f, _ph);
			if (_ph != null) {
				_ph.start(ii, _nbFiles, totalLength, f);
			}
			Future f1 = null;
			if (_it._ic.parentCollectionId() > 0) {
				// if a collection is provided as parent we need to add the
				// asset as the member
				f1 = _f.go().then(new DerivativeFuture<XmlElement, XmlElement>() {

					@Override
					protected void doFutureWork() throws Throwable {
						XmlElement pr = past().result();
						// A reply without an id yields -1, and the membership add is skipped.
						long member = pr.longValue("id", -1);
						if (member != -1) {
							XmlStringWriter w = new XmlStringWriter();
							w.add("id", _it._ic.parentCollectionId());
							w.add("member", pr.longValue("id"));
							AssetServices.ASSET_COLLECTION_ADD.call(w.document(), new ServiceTransform<XmlElement>() {

								@Override
								public XmlElement transform(XmlElement se, List<Output> outputs) throws Throwable {
									return se;
								}
							}).then(new FutureResult<XmlElement>() {

								@Override
								public void result(XmlElement r) throws Throwable {
									// The asset's reply goes on, for its changed-or-created.
									setResult(pr);
								}
							});
						} else {
							setResult(pr);
						}

					}
				});

			} else {
				f1 = _f.go();
			}

			f1.then(new FutureResultOrError<XmlElement>() {

				@Override
				public void result(XmlElement r) throws Throwable {
					// abort clears _f, so a reply that arrives after an abort is dropped and the
					// walk is not resumed.
					if (_f == null) {
						// Aborted.
						return;
					}
					if (_ph != null) {
						_ph.end(ii, f);
					}
					_f = null;

					// The attribute defaults to true, so only an explicit false counts the file as
					// skipped.
					final boolean changedOrCreated = r.booleanValue("id/@changed-or-created", true);
					if (!changedOrCreated)
						_ph.incNbSkipped();
					cl.completed();
				}

				@Override
				public boolean error(Throwable e) {
					if (_f == null) {
						// Aborted.
						return false;
					}
					_f = null;
					cl.aborted();
					_ph.failed(e);
					return false;
				}
			});
			return true;
		}

		@Override
		public void aborted() {

		}

		@Override
		public void completed() {
			// _i is the number of files started; directories are not counted.
			_ph.finished(_i, _totalFileLength);
		}

	}

	/**
	 * Builds the request for one file. When controls are present and neverReplace is set,
	 * asset.create receives the namespace and an mf-name meta element. Otherwise asset.set
	 * receives id "path=" plus the full path, or the fixed asset id. For example, namespace "a",
	 * parent path "b" and file "c.txt" give "path=a/b/c.txt".
	 */
	private Future createAssetInFuture(final long i, final long nb, final long totalFileLength, String parentPath,
			final LocalFile f, final ProgressHandler ph) {
		XmlStringWriter w = new XmlStringWriter();
		XmlStringWriter meta = null;
		// Replace by default
		boolean replaceIfExists = _ic == null ? true : !_ic.neverReplace();
		String name = f.name();
		if ((_ic != null) && (_ic.name() != null)) {
			name = _ic.name();
		}
		String path = null;
		if (_ns != null) {
			path = _ns.path();
		}
		// The parent path is appended to the namespace, or used alone when there is no namespace.
		if (parentPath != null) {
			if (path == null)
				path = parentPath;
			else
				path = path + "/" + parentPath;
		}
		if ((_ic != null) && !replaceIfExists) {
			if (path != null) {
				w.add("namespace", path);
			}
			meta = new XmlStringWriter();
			meta.push("mf-name");
			meta.add("name", name);
			meta.pop();
		} else {
			if (path == null)
				path = name;
			else
				path = path + "/" + name;
			boolean collection = false;
			boolean licence = false;
			if (_ic != null) {
				collection = _ic.collection();
				licence = _ic.licence();
			}
			// The create flags let asset.set make the asset when the path does not exist yet.
			if (_a == null) {
				w.add("id", "path=" + path);
				w.add("create", new String[] { "collection", String.valueOf(collection), "licence", String.valueOf(licence) },
						true);
			} else {
				w.add("id", _a.id());
			}
		}
		if ((_ic != null) && replaceIfExists) {

			w.add("replace-all-meta", _ic.replaceAllMeta());
		}

		w.push("meta");
		if (meta != null) {
			w.appValue(meta.document());
		}

		if ((_ic != null) && (_ic.meta() != null)) {
			w.appValue(_ic.metaContent());
		}

		w.pop();
		if (_rr != null) {
			w.push("related");
			if (_rr.isCid()) {
				w.add("from-cid", new String[] { "relationship", _rr.relationship().name() }, _rr.cid());
			} else {
				w.add("from", new String[] { "relationship", _rr.relationship().name() }, _rr.source().id());
			}
			w.pop();
		}
		if (_ic != null) {
			// In create mode the name was already carried by the mf-name meta element, so it is
			// added here only for asset.set.
			if (replaceIfExists && (_ic.name() != null)) {
				w.add("name", _ic.name());
			}

			if (_ic.type() != null) {
				w.add("type", _ic.type());
			}

			if (_ic.model() != null) {
				w.add("model", _ic.model());
			}

			if (_ic.parentId() > 0) {
				w.add("pid", _ic.parentId());
			}

			if (_ic.parentCid() != null) {
				w.add("pcid", _ic.parentCid());
			}

			if (_ic.description() != null) {
				w.add("description", _ic.description());
			}

			GeoShape gs = _ic.shape();
			if (gs != null) {
				w.push("geoshape", new String[] { "type", gs.shapeType().serverValue() });
				gs.save(w);
				w.pop();
			}

			if (_ic.allowIncompleteMeta()) {
				w.add("allow-incomplete-meta", _ic.allowIncompleteMeta());
			}

			if (_ic.allowInvalidMeta()) {
				w.add("allow-invalid-meta", _ic.allowInvalidMeta());
			}

			if (_ic.comment() != null) {
				w.add("comment", _ic.comment());
			}

			RelateToRequest rr = _ic.relateTo();
			if (rr != null) {
				w.push("related");
				w.add("from", new String[] { "relationship", rr.relationship().name() }, rr.source().id());
				w.pop();
			}

		}
		ServiceTransform<XmlElement> stf = new ServiceTransform<XmlElement>() {

			@Override
			public XmlElement transform(XmlElement se, List<Output> outputs) throws Throwable {
				return se;
			}
		};

		ServiceCall<XmlElement> service = null;
		// The choice repeats the earlier branch, so the request shape and the service always
		// match.
		if ((_ic != null) && !replaceIfExists) {
			service = ASSET_CREATE.call(w.document(), stf);
		} else {
			service = ASSET_SET.call(w.document(), stf);
		}

		// The local file is the only input. Byte progress is forwarded together with the file's
		// index and the totals captured at visit time.
		return service.setInputs(ListUtil.list(f), ph == null ? null : new arc.mf.client.ProgressHandler() {
			public void progress(long progress, long total) {
				ph.progress(i, nb, totalFileLength, f, progress, total);
			}
		});
	}

	/**
	 * Checks namespace/parentPath/name, joined with "/" and skipping null parts. For example,
	 * namespace "a", parent path null and folder "d" give "a/d".
	 */
	private Future namespaceExists(String parentPath, LocalFile f) {
		String path = null;
		if (_ns != null) {
			path = _ns.path();
		}
		if (parentPath != null) {
			if (path == null)
				path = parentPath;
			else
				path = path + "/" + parentPath;
		}
		if (path == null) {
			path = f.name();
		} else {
			path = path + "/" + f.name();
		}
		XmlStringWriter w = new XmlStringWriter();
		w.add("namespace", path);
		return NamespaceServices.NAMESPACE_EXISTS.call(w.document(), new ServiceTransform<XmlElement>() {

			@Override
			public XmlElement transform(XmlElement se, List<Output> outputs) throws Throwable {
				return se;
			}
		});
	}

	/**
	 * Builds the same path as namespaceExists. The all attribute set to true asks for missing
	 * ancestor namespaces to be created as well.
	 */
	final Future createNamespaceInFuture(String parentPath, LocalFile f) {
		String path = null;
		if (_ns != null) {
			path = _ns.path();
		}
		if (parentPath != null) {
			if (path == null)
				path = parentPath;
			else
				path = path + "/" + parentPath;
		}
		if (path == null) {
			path = f.name();
		} else {
			path = path + "/" + f.name();
		}
		XmlStringWriter w = new XmlStringWriter();
		w.add("namespace", new String[] { "all", "true" }, path);
		return NamespaceServices.NAMESPACE_CREATE.call(w.document(), new ServiceTransform<XmlElement>() {

			@Override
			public XmlElement transform(XmlElement se, List<Output> outputs) throws Throwable {
				return se;
			}
		});
	}

}
