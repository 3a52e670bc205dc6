/*
 * Lays children out in a GWT row and keeps a fixed gap between them. setSpacing stores the gap,
 * and each add or remove applies it again to every cell, because which cell comes first can change
 * when children come or go.
 */
package arc.gui.gwt.widget.panel;

import arc.gui.gwt.widget.ContainerWidget;

import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;

/**
 * Lays its children out in a row.
 */
public class HorizontalPanel extends ContainerWidget implements HasSpacing {

    private com.google.gwt.user.client.ui.HorizontalPanel _hp;
    /**
     * The gap in pixels; it stays 0 until setSpacing is called.
     */
    private int _spacing;

    public HorizontalPanel() {
        _hp = new com.google.gwt.user.client.ui.HorizontalPanel();
        initWidget(_hp);
    }

    public void setVerticalAlignment(HasVerticalAlignment.VerticalAlignmentConstant a) {
        _hp.setVerticalAlignment(a);
    }

    @Override
    public void setSpacing(int s) {
        _spacing = s;
        space();
    }

    @Override
    protected void doAdd(Widget w, boolean doLayout) {
        super.doAdd(w, doLayout);
        // Runs after the add, so the new child's cell exists and gets its padding.
        space();
    }

    @Override
    protected boolean doRemove(Widget w, boolean doLayout) {
        boolean removed = super.doRemove(w, doLayout);
        space();
        return removed;
    }

    /**
     * The spacing stands only between the children along the row, as a left padding on each cell
     * after the first.
     */
    private void space() {
        // Pads each child's parent element, its table cell. For a spacing of 5 and three children,
        // the left paddings are 0, 5, 5.
        for (int i = 0; i < _hp.getWidgetCount(); i++)
            _hp.getWidget(i).getElement().getParentElement().getStyle().setPaddingLeft(i == 0 ? 0 : _spacing, Unit.PX);
    }

    public Widget widget(int index) {
        return _hp.getWidget(index);
    }
}
