package arc.mf.model.asset.messages;

import arc.mf.client.util.ActionListener;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.state.AssetStateChangeMonitor;
import arc.mf.object.ObjectMessageResponse;

/**
 * The reply to an edit of an asset: the ref is reset, watchers of the asset are told at once, and
 * the listener, when there is one, gets the outcome (false on an error reply).
 */
public class AssetUpdateResponse implements ObjectMessageResponse<Boolean> {

	private AssetRef _a;
	private ActionListener _l;

	public AssetUpdateResponse(AssetRef a, ActionListener l) {
		_a = a;
		_l = l;
	}

	public void responded(Boolean ok) {
		_a.reset();
		AssetStateChangeMonitor.modified(_a.id());
		if (_l != null) {
			_l.executed(ok == null || ok);
		}
	}

	@Override
	public void failed(Throwable e) {
		if (_l != null) {
			_l.executed(false);
		}
	}
}
