/*
 * Wraps the GWT text box passed to its superclass and forwards value, enabled, focus and handler
 * calls to it. Key filters can cancel key presses. Value monitoring stores a value so that callers
 * can later ask whether the text now differs from it.
 */
package arc.gui.gwt.widget.input;

import arc.gui.gwt.style.HasStyle;
import arc.gui.gwt.widget.filter.KeyPressFilter;

import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;

/**
 * A one-line text input.
 */
public class TextBox extends TextWidget {

	private String _monitored;
	private boolean _monitoring;

	public TextBox() {
		super(new com.google.gwt.user.client.ui.TextBox());
	}

	public String value() {
		return _tb.getValue();
	}

	public void setValue(String v) {
		_tb.setValue(v);
	}

	public void setValue(String v, boolean fireEvents) {
		_tb.setValue(v, fireEvents);
	}

	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> h) {
		return _tb.addValueChangeHandler(h);
	}

	/**
	 * A key press is cancelled when f does not allow it.
	 */
	public void addKeyPressFilter(final KeyPressFilter f) {
		_tb.addKeyPressHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent e) {
				// The filter sees the value before the key takes effect, along with the typed
				// character; cancelKey stops that character from going in.
				if (!f.allow(_tb.getValue(), e.getCharCode()))
					_tb.cancelKey();
			}
		});
	}

	public void setEnabled(boolean enabled) {
		_tb.setEnabled(enabled);
	}

	public void setFocus(boolean focus) {
		_tb.setFocus(focus);
	}

	/**
	 * Remembers the current value, for monitoredValueChanged.
	 */
	public void enableValueMonitoring() {
		// Must be called before monitoredValueChanged can return true; calling it again moves the
		// baseline to the current value.
		_monitored = value();
		_monitoring = true;
	}

	public void disableValueMonitoring() {
		_monitoring = false;
	}

	public boolean monitoredValueChanged() {
		// False whenever monitoring is off; String.valueOf lets a null value be compared without
		// throwing. For example, with "a" stored and "ab" now shown, the result is true.
		return _monitoring && !String.valueOf(value()).equals(String.valueOf(_monitored));
	}

	public HandlerRegistration addFocusHandler(FocusHandler h) {
		return _tb.addFocusHandler(h);
	}

	public HandlerRegistration addBlurHandler(BlurHandler h) {
		return _tb.addBlurHandler(h);
	}

	/**
	 * The input element's style target: this widget's element is the input.
	 */
	public HasStyle style() {
		return this;
	}
}
