/*
 * Callback that Window.close invokes with the window after hiding it.
 */
package arc.gui.gwt.widget.window;

public interface WindowCloseListener {

    void closed(Window w);
}
