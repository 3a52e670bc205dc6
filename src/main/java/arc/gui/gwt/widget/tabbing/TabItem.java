package arc.gui.gwt.widget.tabbing;

import com.google.gwt.user.client.ui.Widget;

/**
 * An item in the Tab order.
 */
public interface TabItem {

    TabItem nextTab();

    TabItem previousTab();

    Widget widget();
}
