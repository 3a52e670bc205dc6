package arc.gui.gwt.widget.panel;

import arc.gui.gwt.widget.ContainerWidget;

/**
 * Lays its children out in a column.
 */
public class VerticalPanel extends ContainerWidget implements HasSpacing {

    private com.google.gwt.user.client.ui.VerticalPanel _vp;

    public VerticalPanel() {
        _vp = new com.google.gwt.user.client.ui.VerticalPanel();
        initWidget(_vp);
    }

    @Override
    public void setSpacing(int s) {
        _vp.setSpacing(s);
    }
}
