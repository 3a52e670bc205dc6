package arc.gui.gwt.form.item;

/**
 * What a form hands an item's widget to submit the form on Enter. None (null) means Enter does not
 * submit.
 */
public interface FormSubmitOnEnter {
}
