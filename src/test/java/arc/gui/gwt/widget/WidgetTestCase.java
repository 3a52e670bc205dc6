package arc.gui.gwt.widget;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * What the widget tests share: the page, a record of what listeners heard, and the mouse.
 */
public abstract class WidgetTestCase extends GWTTestCase {

    protected List<String> _heard = new ArrayList<String>();

    @Override
    public String getModuleName() {
        return "arc.ArcTest";
    }

    @Override
    protected void gwtTearDown() {
        RootPanel.get().clear();
    }

    protected static <T extends Widget> T attach(T w) {
        RootPanel.get().add(w);
        return w;
    }

    /**
     * Dispatches a mouse event of the given type ("down", "move", "up" or "click") at page point (x, y).
     */
    protected static void mouse(String type, Element target, int x, int y) {
        Document d = Document.get();
        NativeEvent e = type.equals("down") ? d.createMouseDownEvent(1, x, y, x, y, false, false, false, false, NativeEvent.BUTTON_LEFT)
                : type.equals("move") ? d.createMouseMoveEvent(1, x, y, x, y, false, false, false, false, NativeEvent.BUTTON_LEFT)
                : type.equals("up") ? d.createMouseUpEvent(1, x, y, x, y, false, false, false, false, NativeEvent.BUTTON_LEFT)
                : d.createClickEvent(1, x, y, x, y, false, false, false, false);
        target.dispatchEvent(e);
    }

    /**
     * The value of CSS property p (camel case) that the page's rules give e.
     */
    protected static native String computed(Element e, String p) /*-{
        return $wnd.getComputedStyle(e, null)[p];
    }-*/;

    /**
     * A press and release on e.
     */
    protected static void press(Element e) {
        mouse("down", e, e.getAbsoluteLeft() + 2, e.getAbsoluteTop() + 2);
        mouse("up", e, e.getAbsoluteLeft() + 2, e.getAbsoluteTop() + 2);
    }
}
