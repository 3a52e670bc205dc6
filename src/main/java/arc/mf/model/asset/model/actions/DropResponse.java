/*
 * Decides whether assets may be dropped on a target and performs the drop through two drop
 * services: an optional precondition service asked for each source and target, and the service
 * that does the drop. Checks run asynchronously, so canDrop returns a "Checking ..." maybe result
 * until the reply arrives. One check is cached per source asset id, and later calls for the same
 * pair return the stored answer. With no precondition service every drop is allowed.
 */
package arc.mf.model.asset.model.actions;

import arc.gui.gwt.dnd.DropCheck;
import arc.mf.client.Output;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;
import arc.mf.client.util.Fuzzy;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.model.DropService;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DropResponse {
	
	private static final DropCheck CHECKING = new DropCheck(Fuzzy.MAYBE, "Checking ...");

	private DropService _service;
	private DropService _pre;
	
	/**
	 * Tracks the current target for one source. A new target discards the cached answer and stops
	 * waiting on any older reply.
	 */
	private class InProgress {
		
		long _to;
		long _from;
		DropCheck _can;
		boolean _resolving;
		
		public InProgress(long from) {
			_from = from;
		}
		
		public void setTo(long to) {
			// Repeating the same target keeps the cached or pending answer, so repeated calls for
			// one pair issue only one service call.
			if (to == _to) {
				return;
			}
			_to = to;
			_can = null;
			_resolving = false;
		}
		
		public DropCheck can() {
			if (_can == null) {
				if (_resolving) {
					return CHECKING;
				}
				final long to = _to;
				dropCheck(_from, _to).then(new FutureResult<DropCheck>() {
					
					@Override
					public void result(DropCheck r) throws Throwable {
						// Set asynchronously, unless the target has changed since; later calls to
						// can() return it.
						if (to == _to) {
							_can = r;
						}
					}
				});
				// Marks the call as outstanding so further calls return CHECKING instead of
				// sending another request.
				_resolving = true;
				return CHECKING;
			}
			return _can;
		}
		
	}
	
	/**
	 * Keyed by source asset id; nothing here removes entries.
	 */
	private Map<Long, InProgress> _checks = new HashMap<Long, DropResponse.InProgress>();

	public DropResponse(DropService pre, DropService service) {

		_service = service;
		_pre = pre;
	}

	public DropCheck canDrop(AssetRef from, AssetRef to) {
		if (_pre == null) {
			return DropCheck.CAN;
		}
		return doCanDrop(from, to);
	}

	/**
	 * Needs a precondition service; canDrop only calls this when one is set.
	 */
	public DropCheck doCanDrop(AssetRef from, AssetRef to) {
		// call pre to check can
		long fid = from.id();
		long tid = to.id();
		InProgress ip = _checks.get(fid);
		if (ip == null) {
			ip = new InProgress(fid);
			_checks.put(fid, ip);
		}
		ip.setTo(tid);
		return ip.can();
	}

	public Future<DropCheck> dropCheck(long from, long to) {
		XmlStringWriter w = new XmlStringWriter("args");
		_pre.addArgs(w, from, to);
		return _pre.call(w.document(), new ServiceTransform<DropCheck>() {

			@Override
			public DropCheck transform(XmlElement se, List<Output> outputs) throws Throwable {
				// Reads the can flag and its optional reason attribute from the service result.
				boolean can = se.booleanValue("can");
				String reason = se.stringValue("can/@reason");
				return new DropCheck(can, reason);
			}
		});
	}

	public Future<Void> drop(Collection<AssetRef> from, AssetRef to) {
		// A null or empty source collection, or a null target, completes at once without calling
		// the service.
		if (from == null || from.size() == 0 || to == null) {
			return new CompletedFuture<Void>();
		}
		XmlStringWriter w = new XmlStringWriter("args");
		_service.addArgs(w, from, to);
		return _service.call(w.document());
	}

	public ServiceRef dropService() {
		return _service;
	}

	public Collection<String> idArgs() {
		return _service.idArgs();
	}

	public void addArgs(XmlWriter w, List<AssetRef> from, AssetRef to) {
		_service.addArgs(w, from, to);
	}
}
