package arc.gui.gwt.widget.panel;

import arc.gui.gwt.widget.ContainerWidget;

import com.google.gwt.user.client.ui.Widget;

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

    /**
     * A child that fills its parent gets a cell that takes all the height its siblings leave.
     */
    @Override
    protected void doLayoutChildren() {
        for (Widget w : _vp)
            _vp.setCellHeight(w, "100%".equals(w.getElement().getStyle().getHeight()) ? "100%" : "");
        super.doLayoutChildren();
    }
}
