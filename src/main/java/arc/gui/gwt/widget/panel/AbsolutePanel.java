package arc.gui.gwt.widget.panel;

import arc.gui.gwt.widget.ContainerWidget;

/**
 * A panel whose children place themselves with absolute positions.
 */
public class AbsolutePanel extends ContainerWidget {

    public AbsolutePanel() {
        initWidget(new com.google.gwt.user.client.ui.AbsolutePanel());
    }
}
