package arc.gui.gwt.data;

/**
 * Why entries were loaded.
 */
public enum DataLoadAction {
    REPLACE
}
