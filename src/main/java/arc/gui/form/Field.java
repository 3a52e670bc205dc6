/*
 * Holds one form value against the value it started from, shows it as a label or a text box, and
 * turns typed text into a value through the definition's data type. gui() builds the widget for
 * the form's edit mode. Each text change goes through typed(), which sets the value or a parse
 * issue and then tells state listeners and item listeners. Validity, the changed test and save()
 * all read the current value, so they reflect the last text typed. Enabled and visible are kept in
 * fields and pushed to whichever widget gui() last built.
 */
package arc.gui.form;

import arc.gui.gwt.form.item.FormItemFocusListener;
import arc.gui.gwt.form.item.FormSubmitOnEnter;
import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.input.TextBox;
import arc.gui.gwt.widget.label.Label;
import arc.mf.client.util.IsNotValid;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.Predicate;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateChangeListenerRegistry;
import arc.mf.client.util.ThrowableUtil;
import arc.mf.client.util.Validity;
import arc.mf.client.xml.XmlWriter;
import arc.mf.dtype.DataType;
import arc.mf.dtype.ValidationHandler;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * A value described by its definition: shown as text in a read-only form, else typed into a text
 * input that its data type parses.
 */
public class Field<T> implements FormItem<T> {

	private static final String MISSING_REASON = "A required value is missing";

	private FieldDefinition _d;
	private T _value;
	/**
	 * The value given to setValue; changed() compares against it, and clear() leaves it as it is.
	 */
	private T _initial;
	/**
	 * Why the text last typed could not be parsed, or null.
	 */
	private String _parseIssue;
	private boolean _enabled = true;
	private boolean _visible = true;
	private BaseWidget _gui;
	/**
	 * Null in read-only mode and before gui(), so setEnabled and clear only touch a box that
	 * exists.
	 */
	private TextBox _input;
	private StateChangeListenerRegistry _stateListeners = new StateChangeListenerRegistry();
	private List<FormItemListener<T>> _listeners = new ArrayList<FormItemListener<T>>();

	public Field(FieldDefinition d) {
		_d = d;
	}

	public FieldDefinition definition() {
		return _d;
	}

	/**
	 * Sets the value that the field starts from: changes are counted against it.
	 */
	public void setValue(T v) {
		_value = v;
		_initial = v;
	}

	@Override
	public String type() {
		DataType t = _d.type();
		return t == null ? null : t.name();
	}

	@Override
	public Widget gui(Form form, FormItemFocusListener fl, FormSubmitOnEnter se) {
		// Cleared first so that a read-only rebuild does not leave setEnabled and clear acting on
		// an earlier box.
		_input = null;
		if (form.editMode() == FormEditMode.READ_ONLY) {
			String s = valueAsString();
			_gui = new Label(s == null ? "" : s);
		} else {
			_input = new TextBox();
			_input.setValue(valueAsString());
			_input.setEnabled(_enabled);
			_input.addValueChangeHandler(new ValueChangeHandler<String>() {

				@Override
				public void onValueChange(ValueChangeEvent<String> event) {
					typed(event.getValue());
				}
			});
			_gui = _input;
		}
		_gui.setVisible(_visible);
		return _gui;
	}

	@SuppressWarnings("unchecked")
	private void typed(String text) {
		_parseIssue = null;
		// Empty text means no value, not an empty string, so a mandatory field then counts as
		// missing.
		if (text == null || text.isEmpty()) {
			_value = null;
		} else {
			DataType t = _d.type();
			try {
				// With no data type the text itself is the value; the cast is unchecked, so T must
				// fit what the type returns.
				_value = (T) (t == null ? text : t.value(text));
			} catch (Throwable e) {
				_value = null;
				// A failed parse leaves no value but a reason, which valid() reports ahead of the
				// data type's own check.
				_parseIssue = e.getMessage() == null ? "Invalid value: " + text : e.getMessage();
			}
		}
		notifyOfValueChange();
	}

	private void notifyOfValueChange() {
		_stateListeners.changed();
		// Iterates a copy so a listener may add or remove listeners while being told.
		for (FormItemListener<T> l : new ArrayList<FormItemListener<T>>(_listeners)) {
			l.itemValueChanged(this);
		}
	}

	private void notifyOfPropertyChange(FormItem.Property p) {
		for (FormItemListener<T> l : new ArrayList<FormItemListener<T>>(_listeners)) {
			l.itemPropertyChanged(this, p);
		}
	}

	@Override
	public boolean changed() {
		// Null against null is unchanged, null against "5" is changed, and otherwise equals
		// decides.
		return _value == null ? _initial != null : !_value.equals(_initial);
	}

	@Override
	public void addChangeListener(StateChangeListener l) {
		_stateListeners.add(l);
	}

	@Override
	public void removeChangeListener(StateChangeListener l) {
		_stateListeners.remove(l);
	}

	@Override
	public String title() {
		return _d.label();
	}

	@Override
	public String description() {
		return _d.description();
	}

	@Override
	public String helpText() {
		return _d.instructions();
	}

	@Override
	public boolean enabled() {
		return _enabled;
	}

	@Override
	public void enable() {
		setEnabled(true);
	}

	@Override
	public void disable() {
		setEnabled(false);
	}

	@Override
	public void setEnabled(boolean enabled) {
		_enabled = enabled;
		if (_input != null) {
			_input.setEnabled(enabled);
		}
		notifyOfPropertyChange(FormItem.Property.ENABLED);
	}

	@Override
	public boolean isReadOnly(FormEditMode mode) {
		return mode == FormEditMode.READ_ONLY;
	}

	/**
	 * A missing mandatory value, text that did not parse, or the data type's answer.
	 */
	@Override
	public Validity valid() {
		if (haveMissingMandatory()) {
			return new IsNotValid(MISSING_REASON);
		}
		if (_parseIssue != null) {
			return new IsNotValid(_parseIssue);
		}
		DataType t = _d.type();
		if (_value == null || t == null) {
			return IsValid.INSTANCE;
		}
		final Validity[] v = { IsValid.INSTANCE };
		// Only a reply given during this call counts, as v[0] is read right after it; of several
		// invalid replies the last is kept.
		t.validate(_value, new ValidationHandler() {

			@Override
			public void valid(Object value) {
			}

			@Override
			public void invalid(Object value, String reason) {
				v[0] = new IsNotValid(reason);
			}
		});
		return v[0];
	}

	@Override
	public String reasonForIssue() {
		return valid().reasonForIssue();
	}

	@Override
	public boolean hasSomeValue() {
		return _value != null;
	}

	@Override
	public boolean hasInitialValue() {
		return _initial != null;
	}

	@Override
	public boolean haveMissingMandatory() {
		// A parse issue is not counted as missing, so the parse reason is reported instead of
		// MISSING_REASON.
		return _d.mandatory() && !hasSomeValue() && _parseIssue == null;
	}

	@Override
	public boolean haveInvalidValue() {
		return !valid().valid();
	}

	@Override
	public boolean hasBeenModified() {
		return changed();
	}

	@Override
	public T value() {
		return _value;
	}

	@Override
	public String valueAsString() {
		DataType t = _d.type();
		if (t == null) {
			return _value == null ? null : String.valueOf(_value);
		}
		return t.formatForClient(_value);
	}

	@Override
	public void clear() {
		// _initial is kept, so after clearing a field that started with a value, changed() is
		// true.
		_value = null;
		_parseIssue = null;
		if (_input != null) {
			_input.setValue("");
		}
		notifyOfValueChange();
	}

	@Override
	public boolean visible() {
		return _visible;
	}

	@Override
	public void setVisible(boolean visible) {
		_visible = visible;
		if (_gui != null) {
			_gui.setVisible(visible);
		}
		notifyOfPropertyChange(FormItem.Property.VISIBLE);
	}

	/**
	 * Writes &lt;name&gt;value&lt;/name&gt; when the field has a value and p (null for all) accepts it.
	 */
	@Override
	public void save(XmlWriter w, Predicate<FormItem<T>> p) {
		if (!hasSomeValue()) {
			return;
		}
		try {
			// A failure in the predicate is rethrown unchecked, so save declares no checked
			// throws.
			if (p != null && !p.eval(this)) {
				return;
			}
		} catch (Throwable t) {
			ThrowableUtil.rethrowAsUnchecked(t);
		}
		w.add(_d.name(), valueAsString());
	}

	@Override
	public void addListener(FormItemListener<T> l) {
		_listeners.add(l);
	}

	@Override
	public void removeListener(FormItemListener<T> l) {
		_listeners.remove(l);
	}
}
