package arc.mf.model.service.events;

import arc.mf.event.Filter;
import arc.mf.event.SystemEvent;
import arc.mf.model.service.BackgroundServiceRef;

public class BackgroundServiceEvent extends SystemEvent {

	public static final String SYSTEM_EVENT_NAME = "background.service";

	public static enum Action {
		ADDED, CHANGED, DESTROYED
	}

	private BackgroundServiceRef _br;
	private Action _action;

	public BackgroundServiceEvent(BackgroundServiceRef br, Action action) {
		// The event object is the background service id as text, which matches() compares against
		// the filter.
		super(SYSTEM_EVENT_NAME, String.valueOf(br.id()));
		_br = br;
		_action = action;
	}

	public BackgroundServiceRef service() {
		return _br;
	}

	public Action action() {
		return _action;
	}

	@Override
	public boolean matches(Filter filter) {
		// Only type and object are compared, so the action never affects matching. A filter with
		// no object matches every background service.
		if (!this.type().equals(filter.type())) {
			return false;
		}
		if (filter.object() != null && !this.object().equals(filter.object())) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return _action + ": " + _br.id();
	}

}
