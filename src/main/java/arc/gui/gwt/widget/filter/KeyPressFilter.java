package arc.gui.gwt.widget.filter;

/**
 * Decides whether a key press may change a text value.
 */
public interface KeyPressFilter {

    boolean allow(String value, char keyCode);
}
