package arc.gui.gwt.widget.panel;

/**
 * The page.
 */
public class RootPanel {

    /**
     * Converts a mouse event offset to layout pixels. The page is not zoomed, so it is the identity.
     */
    public static int scale(int px) {
        return px;
    }
}
