/*
 * A Style that sets an element's background colour from a CSS string, with null meaning
 * transparent; revoking always resets to transparent.
 */
package arc.gui.gwt.style;

import com.google.gwt.dom.client.Element;

public class BackgroundColour implements Style {

    /**
     * Holds null, so applying it gives a transparent background.
     */
    public static final BackgroundColour NONE = new BackgroundColour(null);
    private String _colour;

    public BackgroundColour(String colour) {
        _colour = colour;
    }

    @Override
    public void applyTo(Element e) {
        if (_colour == null) {
            e.getStyle().setBackgroundColor("transparent");
        } else {
            e.getStyle().setBackgroundColor(_colour);
        }
    }

    @Override
    public void revokeFrom(Element e) {
        e.getStyle().setBackgroundColor("transparent");
    }
}
