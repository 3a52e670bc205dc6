/*
 * Widget that lays boolean toggles out in a vertical or horizontal panel and registers each toggle
 * with a shared controller, which also holds the event listeners. A count of the widgets held
 * decides when the panel's spacing is applied, so a single widget is never spaced.
 */
package arc.gui.gwt.widget.input;

import arc.gui.gwt.widget.ContainerWidget;
import arc.gui.gwt.widget.panel.HasSpacing;
import arc.gui.gwt.widget.panel.HorizontalPanel;
import arc.gui.gwt.widget.panel.VerticalPanel;
import arc.mf.client.util.EventListener;
import arc.mf.client.util.ListUtil;

import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;

import java.util.Iterator;
import java.util.List;

public class RadioGroup extends ContainerWidget implements HasSpacing {

	public static final int DEFAULT_SPACING = 4;

	public enum Layout {
		VERTICAL,
		HORIZONTAL
	}

	private BooleanToggleController _controller;
	private ContainerWidget _cw;
	/**
	 * Number of widgets in the panel: it rises on each add and falls only on a remove that
	 * succeeds.
	 */
	private int _nb;
	private int _spacing = DEFAULT_SPACING;

	public RadioGroup(Layout l) {
		this(l, null);
	}

	public RadioGroup(BooleanToggle... ts) {
		this(Layout.VERTICAL, ListUtil.list(ts));
	}

	public RadioGroup(Layout l, List<BooleanToggle> toggles) {
		_controller = new BooleanToggleController(toggles);
		// Each layout gives a panel that the spacing code later casts to HasSpacing.
		switch (l) {
		case VERTICAL:
			_cw = new VerticalPanel();
			break;
		case HORIZONTAL:
			HorizontalPanel hp = new HorizontalPanel();
			// Centres toggles of different heights within the row.
			hp.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
			_cw = hp;
			break;
		}
		initWidget(_cw);
		if (toggles != null) {
			Iterator<BooleanToggle> it = toggles.iterator();
			while (it.hasNext()) {
				BooleanToggle t = it.next();
				// Spacing is set just before adding the second and each later widget, so the first
				// one added is never spaced on its own.
				if(_nb > 0) {
					((HasSpacing)_cw).setSpacing(_spacing);
				}
				_cw.add(t.widget());
				_nb++;
			}
		}
	}

	@Override
	public void setSpacing(int s) {
		_spacing = s;
		// The panel is spaced already once it holds two widgets.
		if(_nb > 1) {
			((HasSpacing)_cw).setSpacing(_spacing);
		}
	}
	
	@Override
	protected void doAdd(Widget w, boolean doLayout) {
		// Same rule as in the constructor: spacing is applied once a widget is already present.
		if(_nb > 0) {
			((HasSpacing)_cw).setSpacing(_spacing);
		}
		_cw.add(w, doLayout);
		// Only BooleanToggle widgets join the controller; other widgets are only laid out.
		if (w instanceof BooleanToggle) {
			_controller.add((BooleanToggle) w);
		}
		_nb++;
	}

	@Override
	protected boolean doRemove(Widget w, boolean doLayout) {
		// The count and the controller change only when the panel really held the widget.
		if (_cw.remove(w, doLayout)) {
			if (w instanceof BooleanToggle) {
				_controller.remove((BooleanToggle) w);
			}
			_nb--;
			return true;
		}
		return false;
	}

	public RadioGroup addEventListener(EventListener<BooleanToggle> l) {
		_controller.addEventListener(l);
		return this;
	}

	public void removeEventListener(EventListener<BooleanToggle> l) {
		_controller.removeEventListener(l);
	}

}
