/*
 * Colour value that converts to RGB or CSS text, or yields alpha-adjusted variants.
 */
package arc.gui.gwt.colour;

public interface Colour {

    RGB toRGB();

    Colour withAlpha(double alpha);

    Colour withMultipliedAlpha(double alpha);

    String toHTML();
}
