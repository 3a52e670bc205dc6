package arc.gui.gwt.colour;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;

/**
 * A colour with an alpha (opacity) from 0 to 1.
 */
public class RGBA extends RGB {

    public static final RGBA GREY = new RGBA(128, 128, 128, 0.5);

    private double _a;

    public RGBA(int r, int g, int b, double a) {
        super(r, g, b);
        _a = a;
    }

    /**
     * Reads the child element name (attributes r, g, b and an optional a), or null when absent.
     */
    public static Colour restore(String name, XmlElement parent) throws Throwable {
        XmlElement e = parent.element(name);
        if (e == null)
            return null;
        int r = Integer.parseInt(e.value("@r"));
        int g = Integer.parseInt(e.value("@g"));
        int b = Integer.parseInt(e.value("@b"));
        String a = e.value("@a");
        return a == null ? new RGB(r, g, b) : new RGBA(r, g, b, Double.parseDouble(a));
    }

    /**
     * Writes c as element name. A null colour writes nothing.
     */
    public static void save(String name, Colour c, XmlWriter w) {
        if (c == null)
            return;
        RGB rgb = c.toRGB();
        String a = c instanceof RGBA && ((RGBA) c)._a != 1 ? String.valueOf(((RGBA) c)._a) : null;
        w.add(name, new String[] { "r", String.valueOf(rgb.red()), "g", String.valueOf(rgb.green()), "b",
                String.valueOf(rgb.blue()), "a", a }, (String) null);
    }

    @Override
    public RGB toRGB() {
        return new RGB(red(), green(), blue());
    }

    @Override
    public Colour withMultipliedAlpha(double alpha) {
        return new RGBA(red(), green(), blue(), _a * alpha);
    }

    @Override
    public String toHTML() {
        return "rgba(" + red() + "," + green() + "," + blue() + "," + _a + ")";
    }
}
