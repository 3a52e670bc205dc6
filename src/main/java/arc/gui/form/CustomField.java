package arc.gui.form;

/**
 * An item that builds its own complete widget: a form shows it as it is, on a row of its own,
 * without the label it gives other items.
 */
public interface CustomField {
}
