package arc.gui.gwt.widget.scroll;

import arc.gui.gwt.widget.HTML;
import arc.gui.gwt.widget.WidgetTestCase;
import arc.gui.gwt.widget.input.TextBox;
import arc.gui.gwt.widget.panel.AbsolutePanel;
import arc.gui.gwt.widget.tabbing.TabItem;
import arc.gui.gwt.widget.tabbing.TabMap;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.user.client.ui.Widget;

/**
 * Scrolling as a user sees it: the panel, its bars, the Tab key and the adapted widget, attached
 * to the page.
 */
public class GwtScrollTest extends WidgetTestCase {

    private static HTML view(int w, int h) {
        HTML v = new HTML("content");
        v.setSize(w, h);
        return v;
    }

    private static Element child(Widget w, int i) {
        return Element.as(w.getElement().getChild(i));
    }

    /** Records what a bar tells it. */
    private class Heard implements VerticalScrollBarListener, HorizontalScrollBarListener {
        @Override
        public void scrollTo(long position, ScrollableView.Direction d) {
            _heard.add(position + " " + d);
        }
    }

    /** 8.1, 8.2: both bars over a larger widget, moved by button, calls, track and drag, then a resize. */
    public void testPanelScrollsLargerWidget() {
        HTML v = view(1000, 1000);
        ScrollPanel sp = new ScrollPanel(v);
        sp.setSize(300, 200);
        attach(sp);
        VerticalScrollBar vsb = (VerticalScrollBar) sp.verticalScroller();
        HorizontalScrollBar hsb = (HorizontalScrollBar) sp.horizontalScroller();
        assertTrue(vsb.barIsVisible() && hsb.barIsVisible());
        assertEquals(286, sp.viewportWidth());
        assertEquals(186, sp.viewportHeight());

        // A press on the down arrow moves the content one step.
        press(child(vsb, 2));
        assertEquals(20, sp.verticalPosition());
        assertEquals("-20px", v.getElement().getStyle().getTop());

        // Up names the content's movement: later content shows, the position grows.
        assertTrue(sp.scrollUp(2));
        assertEquals(60, sp.verticalScrollPosition());
        assertTrue(sp.scrollDownByPixel(100));
        assertEquals(0, sp.verticalPosition());
        assertFalse(sp.scrollDown(1));

        sp.setVerticalScrollPosition(5000);
        assertEquals(1000 - 186 + 10, sp.verticalPosition());
        assertEquals(-824, sp.viewportTop());

        sp.setHorizontalScrollListener(new Heard());
        sp.setHorizontalScrollPosition(100);
        assertEquals(100, sp.horizontalPosition());
        assertEquals(-100, sp.viewportLeft());
        assertEquals("[100 INCREASING]", _heard.toString());

        // A click on the track right of the handle ends the viewport at the clicked point:
        // (200 - 13) / 260 of the view, less the viewport, plus the margin.
        mouse("click", hsb.getElement(), hsb.absoluteLeft() + 200, hsb.absoluteTop() + 5);
        assertEquals(719 - 286 + 10, sp.horizontalPosition());
        assertEquals("-443px", v.getElement().getStyle().getLeft());

        // The vertical handle dragged past the bottom shows the end of the content.
        Element h = child(vsb, 1);
        mouse("down", h, h.getAbsoluteLeft() + 2, h.getAbsoluteTop() + 2);
        mouse("move", Document.get().getBody(), h.getAbsoluteLeft() + 2, 900);
        mouse("up", Document.get().getBody(), h.getAbsoluteLeft() + 2, 900);
        assertEquals(824, sp.verticalPosition());

        sp.setViewport(-5, -7);
        assertEquals("-5px", v.getElement().getStyle().getLeft());
        assertEquals(-7, sp.viewportTop());
        sp.resetToOrigin();
        assertEquals(0, sp.verticalPosition() + sp.horizontalPosition() + sp.viewportTop());

        // Grown larger than the view, the panel hides both bars and the corner.
        sp.setSize(1200, 1200);
        assertFalse(vsb.barIsVisible() || hsb.barIsVisible());
        assertEquals("none", child(sp, 3).getStyle().getDisplay());
        assertEquals(1200, sp.viewportWidth());
    }

    /** 8.3: Tab moves focus to the next item and scrolls it 40px inside the panel's bottom. */
    public void testTabBringsNextItemIntoView() {
        AbsolutePanel content = new AbsolutePanel();
        content.setSize(1000, 1000);
        HTML a = view(50, 20);
        final TextBox b = new TextBox();
        b.setSize(50, 20);
        content.add(a);
        content.add(b);
        b.setPosition(com.google.gwt.dom.client.Style.Position.ABSOLUTE);
        b.setTop(600);
        ScrollPanel sp = attach(new ScrollPanel(content, ScrollPolicy.VERTICAL));
        sp.setHeight(200);
        final TabItem tb = item(b, null);
        TabMap.register(item(a, tb));
        b.addFocusHandler(new FocusHandler() {
            @Override
            public void onFocus(FocusEvent event) {
                _heard.add("focus");
            }
        });
        a.getElement().dispatchEvent(Document.get().createKeyDownEvent(false, false, false, false, 9));
        assertEquals(sp.absoluteBottom() - 40, b.absoluteBottom());
        assertEquals("[focus]", _heard.toString());

        // Detached and attached again, the panel still takes Tab.
        sp.resetToOrigin();
        sp.removeFromParent();
        attach(sp);
        a.getElement().dispatchEvent(Document.get().createKeyDownEvent(false, false, false, false, 9));
        assertEquals(sp.absoluteBottom() - 40, b.absoluteBottom());
    }

    private static TabItem item(final Widget w, final TabItem next) {
        return new TabItem() {
            @Override
            public TabItem nextTab() {
                return next;
            }

            @Override
            public TabItem previousTab() {
                return null;
            }

            @Override
            public Widget widget() {
                return w;
            }
        };
    }

    /** 8.4: a stand-alone bar with a listener: button, track clicks above and below the handle. */
    public void testVerticalBarByButtonTrackAndDrag() {
        VerticalScrollBar vsb = attach(new VerticalScrollBar(14, new Heard()));
        vsb.setHeight(226);
        vsb.setViewportHeight(200, 2000);
        assertTrue(vsb.barIsVisible());
        press(child(vsb, 2));
        assertEquals("[20 INCREASING]", _heard.toString());

        // Track between the buttons: 200px for a 2000px view. A click 150px down, below the handle,
        // ends the viewport there; with the handle at the end, one 20px down, above it, shows 200.
        int top = vsb.absoluteTop() + 13;
        mouse("click", vsb.getElement(), vsb.absoluteLeft() + 5, top + 150);
        assertEquals(1500 - 200 + 10, vsb.position());
        vsb.setViewPosition(vsb.maxScrollableRange(), ScrollableView.Direction.INCREASING);
        mouse("click", vsb.getElement(), vsb.absoluteLeft() + 5, top + 20);
        assertEquals(200, vsb.position());

        vsb.setViewportHeight(200, 150);
        assertFalse(vsb.barIsVisible());
    }

    /** 8.4 and its mends: the horizontal bar tells its listener of a set position, and its handle sits right after the left button. */
    public void testHorizontalBarWithListener() {
        HorizontalScrollBar hsb = attach(new HorizontalScrollBar(14, new Heard()));
        hsb.setWidth(226);
        hsb.setViewportWidth(200, 2000);
        Element handle = child(hsb, 1);
        assertEquals(13, handle.getOffsetLeft());
        press(child(hsb, 2));
        hsb.setViewPosition(300, ScrollableView.Direction.INCREASING);
        assertEquals("[20 INCREASING, 300 INCREASING]", _heard.toString());
        assertTrue(hsb.scrollLeft(100));
        assertEquals(0, hsb.position());
        assertFalse(hsb.scrollLeft(1));
    }

    /** 8.5, 8.6: an adapted widget passed as a view scrolls; policies choose the bars. */
    public void testScrollableWidgetAndPolicies() {
        HTML v = view(400, 900);
        v.setMarginTop(50);
        ScrollableWidget sw = new ScrollableWidget(v);
        assertEquals(950, sw.height());
        ScrollPanel sp = new ScrollPanel((ScrollableView) sw, ScrollPolicy.AUTO);
        sp.setSize(300, 300);
        attach(sp);
        sp.setVerticalScrollPosition(100);
        assertEquals("-100px", v.getElement().getStyle().getTop());
        assertEquals(null, new ScrollPanel(view(9, 9), null).verticalScroller());
        assertEquals(null, new ScrollPanel(view(9, 9), ScrollPolicy.VERTICAL).horizontalScroller());
        assertEquals(null, new ScrollPanel(view(9, 9), ScrollPolicy.HORIZONTAL).verticalScroller());
        assertFalse(ScrollPolicy.NONE.scrollVertical() || ScrollPolicy.NONE.scrollHorizontal());
        assertEquals(ScrollableView.Direction.DECREASING, ScrollableView.Direction.forDelta(-5));
        assertEquals(ScrollableView.Direction.CONSTANT, ScrollableView.Direction.forDelta(0));
    }
}
