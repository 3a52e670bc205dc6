package arc.gui.gwt.widget.scroll;

public class ScrollDefaults {

    /**
     * Pixels scrolled per click.
     */
    public static int scrollDelta() {
        return 20;
    }
}
