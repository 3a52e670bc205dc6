/*
 * Keeps at most one registered toggle on by listening to each toggle's value changes. When one
 * turns on, every other registered toggle is set off, and then each change, on or off, is reported
 * to the listeners. The map keeps each toggle's handler registration so that remove can detach its
 * handler.
 */
package arc.gui.gwt.widget.input;

import arc.mf.client.util.EventListener;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps at most one of its toggles on: turning one on turns the others off. Listeners are told
 * which toggle changed.
 */
public class BooleanToggleController {

	private Map<BooleanToggle, HandlerRegistration> _toggles = new HashMap<BooleanToggle, HandlerRegistration>();
	private List<EventListener<BooleanToggle>> _ls = new ArrayList<EventListener<BooleanToggle>>();

	public BooleanToggleController(List<BooleanToggle> toggles) {
		if (toggles != null) {
			for (BooleanToggle t : toggles)
				add(t);
		}
	}

	public void add(final BooleanToggle t) {
		_toggles.put(t, t.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> e) {
				// The one-argument setValue fires no change event, so switching the others off
				// does not run this handler again.
				if (Boolean.TRUE.equals(e.getValue())) {
					for (BooleanToggle o : _toggles.keySet()) {
						if (o != t)
							o.setValue(false);
					}
				}
				// Iterates over a copy, so a listener may add or remove listeners while it is
				// being told.
				for (EventListener<BooleanToggle> l : new ArrayList<EventListener<BooleanToggle>>(_ls))
					l.event(t);
			}
		}));
	}

	public void remove(BooleanToggle t) {
		HandlerRegistration r = _toggles.remove(t);
		if (r != null)
			r.removeHandler();
	}

	public void addEventListener(EventListener<BooleanToggle> l) {
		_ls.add(l);
	}

	public void removeEventListener(EventListener<BooleanToggle> l) {
		_ls.remove(l);
	}
}
