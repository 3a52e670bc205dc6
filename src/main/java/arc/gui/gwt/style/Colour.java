/*
 * A Style that sets an element's text colour from a CSS string; a null colour and revoking both
 * set black (#000).
 */
package arc.gui.gwt.style;

import com.google.gwt.dom.client.Element;

public class Colour implements Style {

    /**
     * Carries null, so applying it writes #000 instead of leaving the colour unset.
     */
    public static final Colour NONE = new Colour(null);
    private String _colour;

    public Colour(String colour) {
        _colour = colour;
    }

    @Override
    public void applyTo(Element e) {
        if (_colour == null) {
            e.getStyle().setColor("#000");
        } else {
            e.getStyle().setColor(_colour);
        }
    }

    @Override
    public void revokeFrom(Element e) {
        e.getStyle().setColor("#000");
    }
}
