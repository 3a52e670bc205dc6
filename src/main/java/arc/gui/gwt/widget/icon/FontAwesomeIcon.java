package arc.gui.gwt.widget.icon;

import arc.gui.image.Image;

/**
 * Glyphs of the Font Awesome icon font.
 */
public class FontAwesomeIcon {

    public enum Icon {
        COG, LOCK, EYE_SLASH, CLOCK_O;

        /**
         * A glyph image of this icon, w by h.
         */
        public Image image(int w, int h) {
            return Image.glyph("<i class=\"fa fa-" + name().toLowerCase().replace('_', '-') + "\"></i>", w, h);
        }
    }
}
