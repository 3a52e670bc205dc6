package arc.gui.form;

import arc.gui.gwt.form.item.FormItemFocusListener;
import arc.gui.gwt.form.item.FormSubmitOnEnter;
import arc.mf.client.util.Predicate;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.Validity;
import arc.mf.client.xml.XmlWriter;

import com.google.gwt.user.client.ui.Widget;

/**
 * One item of a form, holding a value of type T.
 */
public interface FormItem<T> {

	/**
	 * A property of an item, other than its value, that listeners are told of.
	 */
	enum Property {
		ENABLED, VISIBLE
	}

	String type();

	/**
	 * Builds and returns the item's widget for form. fl and se may be null.
	 */
	Widget gui(Form form, FormItemFocusListener fl, FormSubmitOnEnter se);

	boolean changed();

	void addChangeListener(StateChangeListener l);

	void removeChangeListener(StateChangeListener l);

	String title();

	String description();

	String helpText();

	boolean enabled();

	void enable();

	void disable();

	void setEnabled(boolean enabled);

	boolean isReadOnly(FormEditMode mode);

	Validity valid();

	String reasonForIssue();

	boolean hasSomeValue();

	boolean hasInitialValue();

	boolean haveMissingMandatory();

	boolean haveInvalidValue();

	boolean hasBeenModified();

	T value();

	String valueAsString();

	void clear();

	boolean visible();

	void setVisible(boolean visible);

	/**
	 * Writes the item's argument element(s), when p (null for all) accepts the item.
	 */
	void save(XmlWriter w, Predicate<FormItem<T>> p);

	void addListener(FormItemListener<T> l);

	void removeListener(FormItemListener<T> l);
}
