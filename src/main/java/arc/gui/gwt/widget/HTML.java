/*
 * Wraps a GWT HTML widget, so the HTML text can be given when the widget is built and replaced
 * later through setHTML.
 */
package arc.gui.gwt.widget;

/**
 * A widget showing HTML text.
 */
public class HTML extends BaseWidget {

    private com.google.gwt.user.client.ui.HTML _html;

    public HTML() {
        this("");
    }

    public HTML(String html) {
        _html = new com.google.gwt.user.client.ui.HTML(html);
        initWidget(_html);
    }

    public void setHTML(String html) {
        _html.setHTML(html);
    }
}
