/*
 * Holds a colour's three channels, set once in the constructor, and derives new colours from them:
 * a darker copy, a translucent RGBA, or an HTML hex string.
 */
package arc.gui.gwt.colour;

/**
 * An opaque colour of red, green and blue channels, each 0-255.
 */
public class RGB implements Colour {

    public static final RGB BLACK = new RGB(0, 0, 0);
    public static final RGB WHITE = new RGB(255, 255, 255);
    public static final RGB GREY_222 = new RGB(0x22, 0x22, 0x22);
    public static final RGB GREY_444 = new RGB(0x44, 0x44, 0x44);
    public static final RGB GREY_888 = new RGB(0x88, 0x88, 0x88);
    public static final RGB GREY_999 = new RGB(0x99, 0x99, 0x99);
    public static final RGB GREY_AAA = new RGB(0xAA, 0xAA, 0xAA);
    public static final RGB GREY_BBB = new RGB(0xBB, 0xBB, 0xBB);
    public static final RGB GREY_CCC = new RGB(0xCC, 0xCC, 0xCC);
    public static final RGB GREY_EEE = new RGB(0xEE, 0xEE, 0xEE);
    public static final RGB PURPLE = new RGB(0x80, 0x00, 0x80);
    public static final RGB GOLD = new RGB(0xFF, 0xD7, 0x00);
    public static final RGB ORANGE = new RGB(0xFF, 0xA5, 0x00);
    public static final RGB RED = new RGB(0xFF, 0x00, 0x00);

    private int _r;
    private int _g;
    private int _b;

    public RGB(int r, int g, int b) {
        _r = r;
        _g = g;
        _b = b;
    }

    public int red() {
        return _r;
    }

    public int green() {
        return _g;
    }

    public int blue() {
        return _b;
    }

    /**
     * Scales each channel by (1 - f): darker(0.25) of #808080 gives #606060.
     */
    public RGB darker(double f) {
        // Each product is truncated by the int cast, so f of 0 keeps the colour and f of 1 gives
        // black.
        return new RGB((int) (_r * (1 - f)), (int) (_g * (1 - f)), (int) (_b * (1 - f)));
    }

    @Override
    public RGB toRGB() {
        // Already an RGB, so the same object is returned.
        return this;
    }

    @Override
    public Colour withAlpha(double alpha) {
        return new RGBA(_r, _g, _b, alpha);
    }

    @Override
    public Colour withMultipliedAlpha(double alpha) {
        // An RGB is fully opaque, so multiplying its alpha of 1 by alpha gives alpha itself.
        return new RGBA(_r, _g, _b, alpha);
    }

    @Override
    public String toHTML() {
        return "#" + hex(_r) + hex(_g) + hex(_b);
    }

    private static String hex(int c) {
        String s = Integer.toHexString(c);
        // Pads to two digits so each channel takes two places: 10 gives "a", written "0a".
        return s.length() < 2 ? "0" + s : s;
    }
}
