package arc.gui.gwt.widget.event;

import com.google.gwt.dom.client.NativeEvent;

public class MultiSelectConfig {

    /**
     * True when the multi-select modifier (Shift) is held.
     */
    public static boolean multiSelect(NativeEvent e) {
        return e.getShiftKey();
    }
}
