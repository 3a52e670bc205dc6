/*
 * Holds a single Theme in a static field that every caller shares. The default theme registers
 * three named styles with background colours when this class loads. setCurrent swaps the reference
 * for later current() calls; class names already applied to elements stay as they are.
 */
package arc.gui.gwt.theme;

import arc.gui.gwt.colour.RGB;
import arc.gui.gwt.style.Style;
import arc.gui.gwt.style.StyleRegistry;

/**
 * The current theme. A default theme is installed at class load.
 */
public class ThemeRegistry {

    private static Theme _current = new Theme() {
        // register returns the existing style for a name, so these colours are written into the
        // same shared rule that any other caller of that name gets.
        private final Style _rollover = StyleRegistry.register("theme-list-rollover").setBackgroundColour(RGB.GREY_EEE);
        private final Style _select = StyleRegistry.register("theme-list-select").setBackgroundColour(new RGB(0xcc, 0xdd, 0xff));
        private final Style _nav = StyleRegistry.register("theme-wizard-navigation").setBackgroundColour(RGB.GREY_CCC);

        @Override
        public Style listRollover() {
            return _rollover;
        }

        @Override
        public Style listSelect() {
            return _select;
        }

        @Override
        public Style wizardNavigationBackground() {
            return _nav;
        }
    };

    public static Theme current() {
        return _current;
    }

    public static void setCurrent(Theme t) {
        _current = t;
    }
}
