package arc.gui.image;

import arc.gui.gwt.style.Style;

/**
 * An image resource: a path and a size, with an optional style. An image made by
 * FontAwesomeIcon carries a glyph in place of a path.
 */
public class Image {

    private String _path;
    private int _w;
    private int _h;
    private Style _style;
    private String _glyph;

    public Image(String path, int width, int height) {
        _path = path;
        _w = width;
        _h = height;
    }

    /**
     * A glyph image of the icon font.
     */
    public static Image glyph(String glyph, int width, int height) {
        Image i = new Image(null, width, height);
        i._glyph = glyph;
        return i;
    }

    public String path() {
        return _path;
    }

    public String glyph() {
        return _glyph;
    }

    public int width() {
        return _w;
    }

    public int height() {
        return _h;
    }

    public Image setStyle(Style s) {
        _style = s;
        return this;
    }

    public Style style() {
        return _style;
    }
}
