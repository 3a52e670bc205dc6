package arc.gui.gwt.widget.panel;

import arc.gui.gwt.widget.ContainerWidget;

import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;

/**
 * Lays its children out in a row.
 */
public class HorizontalPanel extends ContainerWidget implements HasSpacing {

    private com.google.gwt.user.client.ui.HorizontalPanel _hp;

    public HorizontalPanel() {
        _hp = new com.google.gwt.user.client.ui.HorizontalPanel();
        initWidget(_hp);
    }

    public void setVerticalAlignment(HasVerticalAlignment.VerticalAlignmentConstant a) {
        _hp.setVerticalAlignment(a);
    }

    @Override
    public void setSpacing(int s) {
        _hp.setSpacing(s);
    }

    public Widget widget(int index) {
        return _hp.getWidget(index);
    }
}
