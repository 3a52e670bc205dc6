package arc.gui.window;

/**
 * An application window: its page position and size.
 */
public interface Window {

    int x();

    int y();

    int width();

    int height();
}
