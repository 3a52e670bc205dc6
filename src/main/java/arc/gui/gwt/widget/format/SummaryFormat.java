package arc.gui.gwt.widget.format;

import arc.mf.client.xml.XmlElement;

/**
 * How a summary is shown: its width.
 */
public class SummaryFormat {

    private int _width;

    private SummaryFormat(int width) {
        _width = width;
    }

    /**
     * The format of a format element (its width attribute), or null for no element.
     */
    public static SummaryFormat makeFormat(XmlElement fe) throws Throwable {
        if (fe == null)
            return null;
        String w = fe.value("@width");
        return new SummaryFormat(w == null ? 0 : Integer.parseInt(w));
    }

    public int width() {
        return _width;
    }
}
