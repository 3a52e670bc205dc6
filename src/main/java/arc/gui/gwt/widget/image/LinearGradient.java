package arc.gui.gwt.widget.image;

import arc.gui.gwt.colour.Colour;

/**
 * A CSS linear gradient through the given colour stops.
 */
public class LinearGradient {

    public enum Orientation {
        LEFT_TO_RIGHT, TOP_TO_BOTTOM
    }

    private Orientation _o;
    private Colour[] _stops;

    public LinearGradient(Orientation o, Colour[] stops) {
        _o = o;
        _stops = stops;
    }

    /**
     * The CSS text, for example "linear-gradient(to right, #bbbbbb, #eeeeee)".
     */
    public String css() {
        StringBuilder sb = new StringBuilder("linear-gradient(");
        sb.append(_o == Orientation.LEFT_TO_RIGHT ? "to right" : "to bottom");
        for (Colour c : _stops)
            sb.append(", ").append(c.toHTML());
        return sb.append(')').toString();
    }
}
