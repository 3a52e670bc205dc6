/*
 * Wraps a GWT button and forwards text and enabled state to it; enable and disable are shorthands
 * for setEnabled.
 */
package arc.gui.gwt.widget.button;

import arc.gui.gwt.widget.BaseWidget;

/**
 * A push button with text.
 */
public class Button extends BaseWidget {

    private com.google.gwt.user.client.ui.Button _b;

    public Button(String text) {
        _b = new com.google.gwt.user.client.ui.Button(text);
        initWidget(_b);
    }

    public void setText(String text) {
        _b.setText(text);
    }

    public void setEnabled(boolean enabled) {
        _b.setEnabled(enabled);
    }

    public void enable() {
        setEnabled(true);
    }

    public void disable() {
        setEnabled(false);
    }

    /**
     * False gives square corners.
     */
    public void setShowBorderRadius(boolean show) {
        // True removes the inline borderRadius, so a radius set elsewhere applies again; false
        // sets the radius to zero.
        if (show)
            getElement().getStyle().clearProperty("borderRadius");
        else
            setBorderRadius(0);
    }
}
