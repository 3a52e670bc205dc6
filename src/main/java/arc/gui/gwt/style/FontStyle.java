/*
 * A Style that wraps a GWT font style value: applying sets it on the element, and revoking resets
 * it to NORMAL.
 */
package arc.gui.gwt.style;

import com.google.gwt.dom.client.Element;

public class FontStyle implements Style {

    private com.google.gwt.dom.client.Style.FontStyle _style;

    public FontStyle(com.google.gwt.dom.client.Style.FontStyle style) {
        _style = style;
    }

    @Override
    public void applyTo(Element e) {
        e.getStyle().setFontStyle(_style);
    }

    @Override
    public void revokeFrom(Element e) {
        e.getStyle().setFontStyle(com.google.gwt.dom.client.Style.FontStyle.NORMAL);
    }
}
