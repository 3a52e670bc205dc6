/*
 * Shows one GWT label as this widget's element, and reads or replaces the text of that label.
 */
package arc.gui.gwt.widget.label;

import arc.gui.gwt.widget.BaseWidget;

/**
 * A line of plain text.
 */
public class Label extends BaseWidget {

    private com.google.gwt.user.client.ui.Label _l;

    public Label(String text) {
        _l = new com.google.gwt.user.client.ui.Label(text);
        initWidget(_l);
    }

    public String text() {
        return _l.getText();
    }

    public void setText(String text) {
        _l.setText(text);
    }
}
