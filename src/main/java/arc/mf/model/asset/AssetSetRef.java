/*
 * Represents a set of assets held on the server and read through the asset.query service, page by
 * page. An optional filter narrows it with a where clause, a start offset and a sort order. The
 * inherited paging machinery calls resolveServiceArgs. A separate count request can run alongside,
 * and a CountTimer may poll its progress for an AssetCountHandler. Reset and cancel go through the
 * base class while a depth counter holds off count cancellation, and the count is aborted once
 * afterwards. A change on the filter resets the set, and downloads run an unbounded query and save
 * each returned output under the given file name.
 */
package arc.mf.model.asset;

import arc.mf.client.HasServerRoute;
import arc.mf.client.Output;
import arc.mf.client.ResponseHandler;
import arc.mf.client.ServerRoute;
import arc.mf.client.ServiceRequest;
import arc.mf.client.ServiceStatusHandler;
import arc.mf.client.ServiceTask;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.ThrowableUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.asset.filter.AssetSetFilter;
import arc.mf.model.asset.filter.HasSortOrder;
import arc.mf.model.asset.filter.SortOrder;
import arc.mf.model.service.ServiceTransform;
import arc.mf.object.CollectionResolveHandler;
import arc.mf.object.OrderedSetRef;
import arc.mf.session.ServiceResponseHandler;
import arc.mf.session.Session;

import com.google.gwt.user.client.Timer;

import java.util.List;

/**
 * Class associated with a set of Assets maintained by the server. <br>
 * Set may be optionally filtered and sorted.
 * 
 * @see AssetSetFilter
 */
public class AssetSetRef<T extends AssetRef> extends OrderedSetRef<T> {

	// Enumeration of asset download formats
	/**
	 * Note: formats are in alphabetical order.
	 */
	public enum DownloadFormat {
		/**
		 * CSV defaults to ISO-8859-1 and XML to UTF-8. The format value becomes the body of the
		 * output-format element in downloadAs.
		 */
		CSV("csv", "csv", "csv", "ISO-8859-1"), XML("xml", "xml", "xml", "UTF-8");

		private String _ext;
		private String _encoding;
		private String _desc;
		private String _format;

		DownloadFormat(String format, String ext, String desc, String encoding) {
			_ext = ext;
			_desc = desc;
			_encoding = encoding;
			_format = format;
		}

		public String extension() {
			return _ext;
		}

		public String defaultEncoding() {
			return _encoding;
		}

		public String toString() {
			return _desc;
		}

		public String format() {
			return _format;
		}
	}

	// Timer to poll the progress of a count request
	private static class CountTimer extends Timer {

		private int _samplingPeriod;
		private ServiceRequest _cr;
		private AssetCountHandler _ch;

		public CountTimer(int samplingPeriod, ServiceRequest cr,
				AssetCountHandler ch) {
			_samplingPeriod = samplingPeriod;
			_cr = cr;
			_ch = ch;
		}

		/**
		 * Stops the timer and clears the request, so a pending run or status callback returns
		 * early. The request itself is aborted by the owner in cancelCountRequest.
		 */
		public void abort() {
			super.cancel();
			_cr = null;
		}

		/**
		 * Each run asks the server for the count task's status. A null task aborts the request.
		 * Otherwise the running total goes to the handler with final set to false, and a true
		 * reply reschedules after samplingPeriod ms while false aborts. The callback checks _cr
		 * again because abort may have run between the status call and its reply.
		 */
		@Override
		public void run() {
			if (_cr == null) {
				return;
			}
			_cr.status(new ServiceStatusHandler() {
				public void status(final ServiceTask st) {
					if (CountTimer.this._cr == null) {
						return;
					}
					if (st == null) {
						if (CountTimer.this._cr != null) {
							CountTimer.this._cr.abort();
							CountTimer.this._cr = null;
						}
						return;
					}
					if (CountTimer.this._ch.count(st.totalOperations(), false)) {
						CountTimer.this.schedule(CountTimer.this._samplingPeriod);
					} else {
						if (CountTimer.this._cr != null) {
							CountTimer.this._cr.abort();
							CountTimer.this._cr = null;
						}
					}
				}
			});
		}
	}

	private AssetSetFilter _f;
	
	// Service request for asset count. We cache this here so we
	// can abort it later.
	private ServiceRequest _cr;

	// Timer for controlling checks for progress of count request
	private CountTimer _ct;

	// Depth of cancellation operations
	private int _cancelCount;

	/**
	 * The factory decides whether a query is made at all, adds per-item query arguments and builds
	 * each member from the reply XML.
	 */
	private AssetRefFactory<T> _df;
	/**
	 * Defaults to 100. setPageSize resets the set when this changes.
	 */
	private int _pageSize;

	public AssetSetRef(AssetRefFactory<T> details) {
		this(null, details);
	}

	public AssetSetRef(AssetSetFilter filter, AssetRefFactory<T> details) {

		_f = filter;
		_df = details;

		_pageSize = 100;

		_cr = null;
		_ct = null;
		_cancelCount = 0;

		// Any filter change resets the set so loaded pages never reflect an old where clause or
		// sort.
		if (filter != null) {
			filter.addChangeListener(new StateChangeListener() {
				public void notifyOfChangeInState() {
					AssetSetRef.this.reset();
				}
			});
		}
	}

	public AssetSetFilter filter() {
		return _f;
	}

	public void setDetails(AssetRefFactory<T> details) {
		_df = details;
	}

	/**
	 * Resets the set, and listens to the new filter as the constructor does.
	 */
	public void setFilter(AssetSetFilter filter) {
		_f = filter;
		reset();
		if (filter != null) {
			filter.addChangeListener(new StateChangeListener() {
				public void notifyOfChangeInState() {
					AssetSetRef.this.reset();
				}
			});
		}
	}

	/**
	 * The route comes from the filter's container when it implements HasServerRoute. It is null
	 * otherwise, including when there is no filter.
	 */
	public ServerRoute serverRoute() {
		if (_f == null) {
			return null;
		}
		Object o = _f.container();
		if (o instanceof HasServerRoute) {
			return ((HasServerRoute) o).serverRoute();
		}
		return null;
	}
	
	@Override
	protected String referentTypeName() {
		return "Asset Set";
	}

	protected String resolveServiceName() {
		return "asset.query";
	}

	protected String[] objectElementNames() {
		return new String[] { _df.topLevelElementName() };
	}

	public void reset() {
		reset(true);
	}

	/**
	 * The depth counter is raised around the base reset, so any cancelCountRequest reached during
	 * it returns early. When cancelCount is false the running count therefore survives. The
	 * finally block restores the counter even if the base reset throws.
	 */
	public void reset(boolean cancelCount) {
		_cancelCount++;
		try {
			super.reset();
		} finally {
			_cancelCount--;
		}
		if (cancelCount) {
			cancelCountRequest();
		}
	}

	public void cancel() {
		cancel(true);
	}

	public void cancel(boolean cancelCount) {
		_cancelCount++;
		try {
			super.cancel();
		} finally {
			_cancelCount--;
		}
		if (cancelCount) {
			cancelCountRequest();
		}
	}

	/**
	 * Does nothing while inside a reset or cancel. The timer is aborted before the request so a
	 * scheduled poll cannot act on an aborted request.
	 */
	private void cancelCountRequest() {
		if (_cancelCount > 0) {
			return;
		}
		if (_ct != null) {
			_ct.abort();
			_ct = null;
		}
		if (_cr != null) {
			_cr.abort();
			_cr = null;
		}
	}

	/**
	 * If the details factory will not execute, the resolve handler is
	 * called with null instead of querying the server.
	 */
	@Override
	public void resolve(long start, long end, CollectionResolveHandler<T> rh) {

		// No query is sent when the factory will not execute. A checked throwable from the handler
		// is rethrown unchecked.
		if (!_df.willExecute()) {
			try {
				rh.resolved(null);
			} catch (Throwable t) {
				ThrowableUtil.rethrowAsUnchecked(t);
			}
			return;
		}
		super.resolve(start, end, rh);
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w, long start, int size,
			boolean count) {
		// The server index is 1-based. With no filter, start 0 gives idx 1. With a filter start
		// offset of 10 and start 20, idx is 31. A sort is described only when the filter
		// implements HasSortOrder, shouldSort is true and the sort order is non-null.
		long idx = start + 1;
		if (_f != null) {
			String filterWhere = _f.where(true);
			if (filterWhere != null) {
				w.add("where", filterWhere);
			}
			idx = _f.startOffset() + start + 1;
			if (_f instanceof HasSortOrder) {
				HasSortOrder hso = (HasSortOrder) _f;
				if (hso.shouldSort()) {
					SortOrder sort = hso.sortOrder();
					if (sort != null) {
						sort.describe(w);
					}
				}
			}
		}
		if (count) {
			w.add("count", true);
		}
		w.add("idx", idx);
		w.add("size", size);

		_df.arguments(this, w, false);
	}

	public boolean counting() {
		// True only while a count request is outstanding. It is cleared on response, on error and
		// by cancelCountRequest.
		return _cr == null ? false : true;
	}

	/**
	 * Count version of resolve service arguments.
	 * 
	 * @param w
	 */
	protected void countServiceArgs(XmlStringWriter w) {
		// Only the where clause is sent. A count or an emptiness check depends neither on order
		// nor on paging.
		if (_f != null) {
			String filterWhere = _f.where(true);
			if (filterWhere != null) {
				w.add("where", filterWhere);
			}
		}
	}

	/**
	 * Asks for at most one id. The set is empty when the reply has no child elements. When the
	 * factory will not execute, the result is true at once without a query.
	 */
	public Future<Boolean> isEmpty() {
		if (_df != null && !_df.willExecute()) {
			return new CompletedFuture<Boolean>(true);
		}
		XmlStringWriter w = new XmlStringWriter();
		w.add("action", "get-id");
		w.add("size", 1);
		countServiceArgs(w);
		return AssetServices.ASSET_QUERY.call(w.document(),
				new ServiceTransform<Boolean>() {
					@Override
					public Boolean transform(final XmlElement xe,
							final List<Output> outputs) throws Throwable {
						return !xe.hasElements();
					}
				});
	}

	public void count(AssetCountHandler ch) {
		count(-1, ch);
	}

	/**
	 * A sampling period of -1 means no polling, so only the final count is reported. Any earlier
	 * count is cancelled first, so at most one is outstanding. The first poll fires after 100 ms.
	 * An error or an unreadable value reports -1 as final.
	 */
	public void count(int samplingPeriod, final AssetCountHandler ch) {

		cancelCountRequest();

		// May discover count is known without requiring one
		if (_df != null && !_df.willExecute()) {
			ch.count(0, true);
			return;
		}
		XmlStringWriter w = new XmlStringWriter();
		w.add("action", "count");
		countServiceArgs(w);
		_cr = Session.execute("asset.query", w.document(),
				new ResponseHandler() {
					public void processResponse(final XmlElement xe,
							final List<Output> outputs) {
						// Polling stops and _cr is cleared before the handler is called, so
						// counting() is already false inside it.
						if (AssetSetRef.this._ct != null) {
							AssetSetRef.this._ct.abort();
							AssetSetRef.this._ct = null;
						}
						AssetSetRef.this._cr = null;
						try {
							long total = xe.longValue("value");
							ch.count(total, true);
						} catch (Throwable t) {
							ch.count(-1, true);
						}
					}

					@Override
					public void processError(Throwable se) {
						if (AssetSetRef.this._ct != null) {
							AssetSetRef.this._ct.abort();
						}
						AssetSetRef.this._ct = null;
						AssetSetRef.this._cr = null;
						ch.count(-1, true);
					}
				});

		ch.beginCount();
		if (samplingPeriod != -1) {
			_ct = new CountTimer(samplingPeriod, _cr, ch);
			_ct.schedule(100);
		}
	}

	@Override
	protected T instantiate(XmlElement xe) throws Throwable {
		return _df.instantiate(xe);
	}
	
	@Override
	public boolean supportsPaging() {
		return true;
	}

	/**
	 * The same size is ignored. Otherwise reset drops loaded pages and cancels any count.
	 */
	public void setPageSize(int size) {
		if (_pageSize == size) {
			return;
		}
		_pageSize = size;
		reset();
	}

	public int defaultPagingSize() {
		return _pageSize;
	}

	public boolean supportContainmentCheck() {
		return true;
	}

	@Override
	protected boolean contains(XmlElement xe, T entry) throws Throwable {
		// The entry belongs to the set when the containment query returned an id element.
		return xe.element("id") != null;
	}

	@Override
	protected void containsServiceArgs(XmlStringWriter w, T entry) {
		// The entry's id is combined with the filter clause. For example, entry 42 with filter
		// clause F queries "id=42 and F" and asks for at most one id.
		String where = "id=" + entry.id();
		if (_f != null) {
			String filterWhere = _f.where(true);
			if (filterWhere != null) {
				where = where + " and " + filterWhere;
			}
		}
		w.add("where", where);
		w.add("action", "get-id");
		w.add("size", 1);
	}

	@Override
	protected String containsServiceName() {
		return "asset.query";
	}

	private void createDownloadArgs(XmlStringWriter w, boolean useNames) {

		// useNames is passed through to the factory. resolveServiceArgs passes false there, while
		// downloadAs passes true.
		w.add("entity", "record");

		if (_f != null) {
			String filterWhere = _f.where(true);
			if (filterWhere != null) {
				w.add("where", filterWhere);
			}
		}

		// Get everything
		w.add("size", "infinity");

		_df.arguments(this, w, useNames);
	}

	private void download(XmlStringWriter w, final String fileName,
			final ActionListener l) {
		// A null reply is reported as failure. Otherwise every returned output is saved under the
		// same file name before success is reported.
		Session.execute(null, "asset.query", w.document(), null, 1,
				new ServiceResponseHandler() {

					@Override
					public void processResponse(XmlElement xe,
							List<Output> outputs) {
						if (xe == null) {
							l.executed(false);
							return;
						}
						if (outputs != null) {
							for (Output o: outputs) {
								o.download(fileName);
							}
						}
						l.executed(true);
					}
				}, true);
	}

	/**
	 * The caller's encoding, not the format's default, is sent as the encoding attribute on
	 * output-format. For example, CSV sends the value "csv".
	 */
	public void downloadAs(String name, AssetSetRef.DownloadFormat format,
			String encoding, ActionListener l) {
		XmlStringWriter w = new XmlStringWriter();
		createDownloadArgs(w, true);
		String fn = format.format();
		w.add("output-format", new String[] { "encoding", encoding }, fn);
		download(w, name, l);
	}
}
