/*
 * A Style that sets an element's text colour from a CSS string; revoking sets it to black.
 */
package arc.gui.gwt.style;

import com.google.gwt.dom.client.Element;

public class ForegroundColour implements Style {

    public static final ForegroundColour NONE = new ForegroundColour(null);
    private String _colour;

    public ForegroundColour(String colour) {
        _colour = colour;
    }

    @Override
    public void applyTo(Element e) {
        // No default is substituted here, so NONE passes its null colour straight to setColor.
        e.getStyle().setColor(_colour);
    }

    @Override
    public void revokeFrom(Element e) {
        e.getStyle().setColor("black");
    }
}
