/*
 * Mutable holder for the values of a CSS box shadow: horizontal and vertical offsets, blur
 * distance, spread, a colour string and an inset flag. It only stores these values; nothing here
 * builds CSS text or applies them to an element.
 */
package arc.gui.gwt.style;

import arc.gui.gwt.colour.Colour;

public class BoxShadow {

    private int _hoffset;
    private int _voffset;
    private int _blurDistance;
    private int _spread;
    private String _colour;
    private boolean _inset;

    /**
     * The inset flag starts false; call inset() to set it.
     */
    public BoxShadow(int hoffset, int voffset, int blurDistance, int spread, String colour) {
        _hoffset = hoffset;
        _voffset = voffset;
        _blurDistance = blurDistance;
        _spread = spread;
        _colour = colour;
    }

    /**
     * The colour is turned into its HTML string once, here, and only that string is kept.
     */
    public BoxShadow(int hoffset, int voffset, int blurDistance, int spread, Colour colour) {
        this(hoffset, voffset, blurDistance, spread, colour.toHTML());
    }

    /**
     * Makes the shadow an inner one (CSS "inset").
     */
    public BoxShadow inset() {
        // Returns this so it can be chained after the constructor; no method sets the flag back to
        // false.
        _inset = true;
        return this;
    }

    public boolean isInset() {
        return _inset;
    }

    public int horizontalOffset() {
        return _hoffset;
    }

    public void setHoffset(int hoffset) {
        _hoffset = hoffset;
    }

    public int verticalOffset() {
        return _voffset;
    }

    public void setVerticalOffset(int voffset) {
        _voffset = voffset;
    }

    public int blurDistance() {
        return _blurDistance;
    }

    public void setBlurDistance(int blurDistance) {
        _blurDistance = blurDistance;
    }

    public int spread() {
        return _spread;
    }

    public void setSpread(int spread) {
        _spread = spread;
    }

    public String colour() {
        return _colour;
    }

    public void setColour(String colour) {
        _colour = colour;
    }
}
