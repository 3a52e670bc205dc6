/*
 * A Style that sets an element's CSS opacity; NONE and revoking both mean fully opaque (1).
 */
package arc.gui.gwt.style;

import com.google.gwt.dom.client.Element;

public class Opacity implements Style {

    public static final Opacity NONE = new Opacity(1);
    private double _value;

    /**
     * The value is passed on unchanged; nothing clamps it to the 0 to 1 range.
     */
    public Opacity(double value) {
        _value = value;
    }

    @Override
    public void applyTo(Element e) {
        e.getStyle().setOpacity(_value);
    }

    @Override
    public void revokeFrom(Element e) {
        e.getStyle().setOpacity(1);
    }
}
