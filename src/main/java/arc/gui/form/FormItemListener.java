package arc.gui.form;

/**
 * Hears of changes to an item of a form.
 */
public interface FormItemListener<T> {

	/**
	 * item may be null when the source does not say which item changed.
	 */
	void itemValueChanged(FormItem<T> item);

	void itemPropertyChanged(FormItem<T> item, FormItem.Property property);
}
