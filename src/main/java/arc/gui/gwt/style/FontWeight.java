/*
 * A Style that applies a GWT font weight to an element and resets it to NORMAL when revoked.
 */
package arc.gui.gwt.style;

import com.google.gwt.dom.client.Element;

public class FontWeight implements Style {

    /**
     * Shortcuts to GWT's weight constants, so callers can write new FontWeight(FontWeight.BOLD)
     * without naming the DOM enum, whose simple name clashes with this class.
     */
    public static final com.google.gwt.dom.client.Style.FontWeight BOLD = com.google.gwt.dom.client.Style.FontWeight.BOLD;
    public static final com.google.gwt.dom.client.Style.FontWeight BOLDER = com.google.gwt.dom.client.Style.FontWeight.BOLDER;
    public static final com.google.gwt.dom.client.Style.FontWeight LIGHTER = com.google.gwt.dom.client.Style.FontWeight.LIGHTER;
    public static final com.google.gwt.dom.client.Style.FontWeight NORMAL = com.google.gwt.dom.client.Style.FontWeight.NORMAL;
    private com.google.gwt.dom.client.Style.FontWeight _style;

    public FontWeight(com.google.gwt.dom.client.Style.FontWeight style) {
        _style = style;
    }

    @Override
    public void applyTo(Element e) {
        e.getStyle().setFontWeight(_style);
    }

    @Override
    public void revokeFrom(Element e) {
        e.getStyle().setFontWeight(com.google.gwt.dom.client.Style.FontWeight.NORMAL);
    }
}
