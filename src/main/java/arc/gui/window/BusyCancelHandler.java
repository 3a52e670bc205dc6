package arc.gui.window;

/**
 * Told when the user cancels a window's busy state.
 */
public interface BusyCancelHandler {

    void cancelled();
}
