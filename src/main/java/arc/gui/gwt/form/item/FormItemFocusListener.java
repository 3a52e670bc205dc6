package arc.gui.gwt.form.item;

/**
 * What a form hands an item's widget to hear of its focus. A form may hand none (null).
 */
public interface FormItemFocusListener {
}
