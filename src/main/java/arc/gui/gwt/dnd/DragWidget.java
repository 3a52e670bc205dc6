package arc.gui.gwt.dnd;

import arc.gui.gwt.widget.BaseWidget;

import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * The widget shown under the pointer during a drag.
 */
public class DragWidget extends BaseWidget {

    public DragWidget(Widget content) {
        SimplePanel sp = new SimplePanel();
        sp.setWidget(content);
        initWidget(sp);
    }
}
