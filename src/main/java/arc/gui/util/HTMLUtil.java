package arc.gui.util;

public class HTMLUtil {

    /**
     * The html in a block indented px from the left.
     */
    public static String indentLeft(String html, int px) {
        return "<div style=\"margin-left:" + px + "px\">" + html + "</div>";
    }

    /**
     * The html in a span that does not wrap.
     */
    public static String noWrap(String html) {
        return "<span style=\"white-space:nowrap\">" + html + "</span>";
    }
}
