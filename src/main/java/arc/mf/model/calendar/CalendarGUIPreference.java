package arc.mf.model.calendar;

import arc.gui.gwt.colour.RGB;
import arc.mf.client.xml.XmlElement;

/**
 * How an entry is shown: its colour, from a color element holding "#RRGGBB".
 */
public class CalendarGUIPreference {

    private RGB _color;

    private CalendarGUIPreference(RGB color) {
        _color = color;
    }

    public static CalendarGUIPreference from(XmlElement ge) throws Throwable {
        String c = ge.value("color");
        if (c == null) {
            return new CalendarGUIPreference(null);
        }
        return new CalendarGUIPreference(new RGB(Integer.parseInt(c.substring(1, 3), 16), Integer.parseInt(c.substring(3, 5), 16),
                Integer.parseInt(c.substring(5, 7), 16)));
    }

    /**
     * Null when no colour is set.
     */
    public RGB color() {
        return _color;
    }
}
