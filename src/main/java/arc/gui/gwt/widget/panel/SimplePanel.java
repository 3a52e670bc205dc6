/*
 * A panel that holds one child. Each add replaces the current child through setWidget, and the
 * children are laid out again only when a layout is asked for and the panel is attached.
 */
package arc.gui.gwt.widget.panel;

import arc.gui.gwt.widget.ContainerWidget;

import com.google.gwt.user.client.ui.Widget;

/**
 * A panel with at most one child: adding replaces it.
 */
public class SimplePanel extends ContainerWidget {

    private com.google.gwt.user.client.ui.SimplePanel _sp;

    public SimplePanel() {
        _sp = new com.google.gwt.user.client.ui.SimplePanel();
        initWidget(_sp);
    }

    public void setContent(Widget w) {
        add(w);
    }

    public void clear() {
        _sp.clear();
    }

    @Override
    protected void doAdd(Widget w, boolean doLayout) {
        _sp.setWidget(w);
        // While the panel is detached, the layout is left undone.
        if (doLayout && isAttached())
            doLayoutChildren();
    }
}
