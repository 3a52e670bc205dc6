/*
 * Text input for a namespace path, filled by typing, by dropping a NamespaceRef, or by choosing
 * one in a NamespacePicker opened by the ".." button. Text changes reach registered Listener
 * objects through the text box's value-change handler and changed(). The remaining methods pass
 * straight through to the inner TextBox.
 */
package arc.mf.gui.input;

import arc.gui.gwt.dnd.DropCheck;
import arc.gui.gwt.dnd.DropHandler;
import arc.gui.gwt.dnd.DropListener;
import arc.gui.gwt.style.HasStyle;
import arc.gui.gwt.style.Style;
import arc.gui.gwt.style.StyleRegistry;
import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.ContainerWidget;
import arc.gui.gwt.widget.button.Button;
import arc.gui.gwt.widget.filter.KeyPressFilter;
import arc.gui.gwt.widget.input.IsInput;
import arc.gui.gwt.widget.input.TextBox;
import arc.gui.gwt.widget.panel.HorizontalPanel;
import arc.gui.gwt.widget.style.Display;
import arc.mf.client.util.Transform;
import arc.mf.model.asset.namespace.NamespaceRef;

import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.HasVerticalAlignment;

import java.util.ArrayList;
import java.util.List;

public class NamespaceBox extends ContainerWidget implements IsInput {

	public static interface Listener {

		void changed(NamespaceBox box);
	}

	private TextBox _ns;

	/**
	 * Created by the first addChangeListener; null means no listeners. Duplicates are kept, so a
	 * listener added twice is called twice.
	 */
	private List<Listener> _ls;

	public NamespaceBox() {

		this(null);
	}

	public NamespaceBox(String ns) {

		HorizontalPanel hp = new HorizontalPanel();
		hp.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		_ns = new TextBox();
		_ns.setWidth100();

		_ns.setWidth100();
		hp.setSpacing(0);

		final SelectorButton b = new SelectorButton();
		b.disablePadding();
		b.setShowBorderRadius(false);
		b.setWidth(20);
		b.setHeight(20);

		hp.add(_ns, b);

		initWidget(hp);

		_ns.addValueChangeHandler(new ValueChangeHandler<String>() {

			@Override
			public void onValueChange(ValueChangeEvent<String> ve) {
				changed();
			}
		});

		_ns.addKeyPressFilter(new KeyPressFilter() {

			@Override
			public boolean allow(String value, char keyCode) {
				if (value == null) {
					return true;
				}
				return true;
			}
		});

		makeDropTarget(new DropHandler() {

			@Override
			public DropCheck checkCanDrop(Object data) {

				if (data instanceof NamespaceRef) {

					return new DropCheck(true, "Drop namespace here");
				}

				return DropCheck.CANNOT;
			}

			@Override
			public void drop(BaseWidget target, List<Object> data, DropListener dl) {

				// Only the first NamespaceRef in the drop is used; a drop with none is reported to
				// the drop listener as CANNOT.
				List<NamespaceRef> nss = Transform.filter(data, NamespaceRef.class);
				if (nss != null && !nss.isEmpty()) {

					// The true flag asks the text box for a value-change event, so a drop notifies
					// listeners as typing does.
					_ns.setValue(nss.get(0).path(), true);
					dl.dropped(DropCheck.CAN);
					return;
				}

				dl.dropped(DropCheck.CANNOT);
			}

		});

		b.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {

				// Places the picker 4 right of the button and 150 above its top; with the default
				// 300-high popup, that centres the popup on the button's top edge.
				NamespacePicker.showAt(b.absoluteRight() + 4, b.absoluteTop() - 150,
						new NamespacePicker.NamespaceSelectListener() {

					@Override
					public void selected(NamespaceRef ns) {
						_ns.setValue(ns.path(), true);
					}
				});
			}
		});

		setValue(ns);
	}

	public String value() {
		return _ns.value();
	}

	/**
	 * Unlike the drop and picker paths, no event flag is passed here, so the constructor's initial
	 * value is set without requesting a change event.
	 */
	public void setValue(String ns) {

		if (ns == null) {
			_ns.setValue(null);
		} else {
			_ns.setValue(ns);
		}
	}

	public void setEnabled(boolean enable) {

		_ns.setEnabled(enable);
	}

	public void setFocus(boolean focus) {

		_ns.setFocus(focus);
	}

	public void selectAll() {

		_ns.selectAll();
	}

	public void enableValueMonitoring() {

		_ns.enableValueMonitoring();
	}

	public void disableValueMonitoring() {

		_ns.disableValueMonitoring();
	}

	public boolean monitoredValueChanged() {

		return _ns.monitoredValueChanged();
	}

	public void addFocusHandler(FocusHandler focusHandler) {
		_ns.addFocusHandler(focusHandler);
	}

	public void addBlurHandler(BlurHandler blurHandler) {
		_ns.addBlurHandler(blurHandler);
	}

	@Override
	public HasStyle styleForInput() {

		return _ns.style();
	}

	public void addChangeListener(Listener l) {
		if (_ls == null) {
			_ls = new ArrayList<Listener>();
		}
		_ls.add(l);
	}

	/**
	 * Removes one occurrence; a call before any add does nothing.
	 */
	public void removeChangeListener(Listener l) {
		if (_ls == null) {
			return;
		}
		_ls.remove(l);
	}

	/**
	 * Notifies listeners in the order they were added, passing this box so that one listener can
	 * serve several boxes.
	 */
	protected void changed() {

		if (_ls != null) {
			for (Listener l : _ls) {
				l.changed(this);
			}
		}
	}

	static {

		// Registers the ".." button's style as a subclass of the Button style, shown as a block,
		// and relates it to the box's style.
		Style s = StyleRegistry.register(NamespaceBox.class);

		Style sb = StyleRegistry.register(SelectorButton.class);
		sb.subclass(Button.class);

		sb.setDisplay(Display.BLOCK);

		s.relate(sb);

	}

	private static class SelectorButton extends Button {

		public SelectorButton() {
			super("..");
		}

	}

}
