package arc.gui.form;

/**
 * What a form is for: a new value, a change, or showing only.
 */
public enum FormEditMode {
	CREATE, UPDATE, READ_ONLY
}
