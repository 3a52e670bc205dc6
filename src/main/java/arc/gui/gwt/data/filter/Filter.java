package arc.gui.gwt.data.filter;

/**
 * Selects the entries a data source loads.
 */
public interface Filter {
}
