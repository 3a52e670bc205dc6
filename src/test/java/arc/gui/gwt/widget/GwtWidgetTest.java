/*
 * Exercises the widget layer on the live page. It covers progress bar fill and time labels, radio
 * group exclusivity, CSS keyword enums and value holders, style registry rules and variants,
 * colour arithmetic and RGBA save/restore, and copy drag and drop with edge scrolling. Tests build
 * widgets with the inherited attach, fake mouse and click events on DOM elements, and read results
 * from element styles, computed styles and the inherited _heard list. The timed tests use
 * delayTestFinish and finish inside Timer callbacks.
 */
package arc.gui.gwt.widget;

import arc.gui.gwt.colour.Colour;
import arc.gui.gwt.colour.RGB;
import arc.gui.gwt.colour.RGBA;
import arc.gui.gwt.dnd.CopyDragSource;
import arc.gui.gwt.dnd.DragAndDrop;
import arc.gui.gwt.dnd.DragWidget;
import arc.gui.gwt.dnd.DropCheck;
import arc.gui.gwt.dnd.DropHandler;
import arc.gui.gwt.dnd.DropListener;
import arc.gui.gwt.dnd.Transferable;
import arc.gui.gwt.style.BoxShadow;
import arc.gui.gwt.style.StyleRegistry;
import arc.gui.gwt.widget.input.BooleanToggle;
import arc.gui.gwt.widget.input.RadioGroup;
import arc.gui.gwt.widget.label.Label;
import arc.gui.gwt.widget.panel.SimplePanel;
import arc.gui.gwt.widget.progress.ProgressBar;
import arc.gui.gwt.widget.scroll.ScrollPanel;
import arc.gui.gwt.widget.scroll.ScrollPolicy;
import arc.gui.gwt.widget.style.FontVariant;
import arc.gui.gwt.widget.style.TextTransform;
import arc.gui.gwt.widget.style.WordBreak;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The controls and values of the widget layer, attached to the page: progress, radio groups, styles,
 * colours and drag and drop.
 */
public class GwtWidgetTest extends WidgetTestCase {

    /** The texts of w's descendant elements of the given class, in document order. */
    private static List<String> texts(Widget w, String cls) {
        // Walks every descendant element in document order and keeps the inner text of those that
        // carry class cls.
        List<String> r = new ArrayList<String>();
        NodeList<Element> es = w.getElement().getElementsByTagName("*");
        for (int i = 0; i < es.getLength(); i++) {
            if (es.getItem(i).hasClassName(cls))
                r.add(es.getItem(i).getInnerText());
        }
        return r;
    }

    /**
     * The fill is the div whose inline background colour matches the pattern; the result is null
     * if no div matches.
     */
    private static Element fill(ProgressBar pb) {
        NodeList<Element> es = pb.getElement().getElementsByTagName("div");
        for (int i = 0; i < es.getLength(); i++) {
            if (es.getItem(i).getStyle().getBackgroundColor().matches(".*(239|ef6023).*"))
                return es.getItem(i);
        }
        return null;
    }

    /** 8.7: the fill follows the progress and the width; the labels show elapsed and remaining time. */
    public void testProgressBar() {
        final ProgressBar pb = attach(new ProgressBar(true));
        pb.setWidth(200);
        pb.reset();
        // After reset the bar is 28 px high, shows 00:00 elapsed and leaves the remaining-time
        // label empty.
        assertEquals(28, pb.height());
        assertEquals("[00:00, ]", texts(pb, "gwt-HTML").toString());
        pb.setProgress(0.25);
        // The fill width is progress times bar width, 0.25 × 200 = 50 px; widening the bar to 400
        // rescales it to 100 px.
        assertEquals("50px", fill(pb).getStyle().getWidth());
        pb.setWidth(400);
        assertEquals("100px", fill(pb).getStyle().getWidth());
        pb.setProgress(1.5);
        // A progress of 1.5 is capped at the full 400 px, and the remaining time shows 00:00.
        assertEquals("400px", fill(pb).getStyle().getWidth());
        assertEquals("[00:00, 00:00]", texts(pb, "gwt-HTML").toString());
        ProgressBar fresh = attach(new ProgressBar(true));
        fresh.setProgress(0.4);
        // A bar that was never reset shows 00:00 for both labels.
        assertEquals("[00:00, 00:00]", texts(fresh, "gwt-HTML").toString());
        delayTestFinish(5000);
        new Timer() {
            @Override
            public void run() {
                // Half done after two seconds: two more remain.
                pb.setProgress(0.5);
                // The 2100 ms delay puts elapsed time just over two seconds, which displays as
                // 00:02 for both labels.
                assertEquals("[00:02, 00:02]", texts(pb, "gwt-HTML").toString());
                finishTest();
            }
        }.schedule(2100);
    }

    /**
     * Adapts a GWT CheckBox to BooleanToggle so that RadioGroup can hold it; widget() returns the
     * checkbox itself.
     */
    private static class Toggle extends CheckBox implements BooleanToggle {
        Toggle(String label) {
            super(label);
        }

        @Override
        public Widget widget() {
            return this;
        }
    }

    private static void click(Toggle t) {
        // The click goes to the first child element, the checkbox's input, so the checkbox toggles
        // and fires its events as a real click would.
        t.getElement().getFirstChildElement().dispatchEvent(Document.get().createClickEvent(1, 0, 0, 0, 0, false, false, false, false));
    }

    /** 8.8: one toggle on at a time, the listener told which changed; added toggles join, removed ones leave. */
    public void testRadioGroup() {
        Toggle a = new Toggle("a");
        Toggle b = new Toggle("b");
        Toggle c = new Toggle("c");
        // The listener records the text of each toggle that changes. The clicks on b, a and then c
        // give [b, a, c], each click turning the previous toggle off.
        RadioGroup g = attach(new RadioGroup(a, b).addEventListener(t -> _heard.add(((CheckBox) t).getText())));
        click(b);
        click(a);
        assertEquals(Boolean.FALSE, b.getValue());
        g.add(c);
        click(c);
        assertEquals("[b, a, c]", _heard.toString());
        assertEquals(Boolean.FALSE, a.getValue());
        g.remove(a);
        // Once a is removed from the group, clicking it no longer turns c off.
        click(a);
        assertEquals(Boolean.TRUE, c.getValue());
        assertEquals("4", g.getElement().getAttribute("cellSpacing"));
    }

    /** 8.9, 8.10: CSS keywords and the value holders. */
    public void testCssValuesAndHolders() {
        String s = "";
        // Each enum's CSS keywords are gathered in declaration order into one space-separated
        // string.
        for (FontVariant v : FontVariant.values())
            s += v.cssValue() + " ";
        for (TextTransform v : TextTransform.values())
            s += v.cssValue() + " ";
        for (WordBreak v : WordBreak.values())
            s += v.cssValue() + " ";
        assertEquals("normal small-caps inherit none capitalize lowercase uppercase inherit normal break-all keep-all ", s);
        // The constructor arguments 1, 2, 3, 4 print as [1,3,2,4], so the printed order is not the
        // argument order.
        assertEquals("[1,3,2,4]", new Margins(1, 2, 3, 4).toString());
        Padding p = new Padding(1);
        p.setAll(7);
        assertEquals("[7,7,7,7]", p.toString());
        BoxShadow bs = new BoxShadow(2, 3, 4, 5, "red");
        assertEquals(2 + 3 + 4 + 5, bs.horizontalOffset() + bs.verticalOffset() + bs.blurDistance() + bs.spread());
        // Registering a style writes a CSS rule into the document head; the inset shadow and the
        // half-alpha black appear in the rule text.
        StyleRegistry.register("test-shadow").setBoxShadow(new BoxShadow(0, 1, 1, 0, RGB.BLACK.withAlpha(0.5)).inset());
        assertTrue(Document.get().getHead().getInnerHTML().contains(".test-shadow {box-shadow:inset 0px 1px 1px 0px rgba(0,0,0,0.5);}"));
    }

    /** 8.11: colour values, and an RGBA saved and restored. */
    public void testColours() throws Throwable {
        assertEquals("#eeeeee", RGB.GREY_EEE.toHTML());
        // darker(0.25) scales each channel by 0.75: 128 × 0.75 = 96, which prints as #606060.
        assertEquals("#606060", new RGB(128, 128, 128).darker(0.25).toHTML());
        Colour c = RGB.RED.withAlpha(0.5);
        // Multiplying alpha 0.5 by 0.5 gives 0.25, while toRGB drops the alpha altogether.
        assertEquals("rgba(255,0,0,0.25)", c.withMultipliedAlpha(0.5).toHTML());
        assertEquals("#ff0000", c.toRGB().toHTML());
        // Colours are saved as named children of element a and restored from the parsed document.
        // A saved null restores as null, and a plain RGB restores in hex form.
        XmlStringWriter w = new XmlStringWriter("a");
        RGBA.save("c", c, w);
        RGBA.save("d", RGB.GOLD, w);
        RGBA.save("e", null, w);
        XmlElement e = XmlElement.parse(w.document());
        assertEquals("rgba(255,0,0,0.5)", RGBA.restore("c", e).toHTML());
        assertEquals("#ffd700", RGBA.restore("d", e).toHTML());
        assertNull(RGBA.restore("e", e));
    }

    /**
     * A Label subclass, so styles registered for Title apply to it while it still carries Label's
     * class name.
     */
    private static class Title extends Label {
        Title() {
            super("t");
        }
    }

    /** Class styles reach a widget through its class chain; a variant applies on top. */
    public void testClassStylesAndVariant() {
        // The Title style sets the font size to 20, and its "hidden" variant adds opacity 0.5 only
        // once applied.
        StyleRegistry.register(Title.class).setFontSize(20).defineVariant("hidden").setOpacity(0.5);
        Title t = attach(new Title());
        assertEquals("20px", computed(t.getElement(), "fontSize"));
        assertTrue(t.getElement().hasClassName(StyleRegistry.className(Label.class)));
        t.applyStyleVariant("hidden");
        assertEquals("0.5", computed(t.getElement(), "opacity"));
    }

    /**
     * Presses 2 px inside the source, then moves and releases on the body at a point 10 px inside
     * the target.
     */
    private void drag(Widget from, BaseWidget to) {
        mouse("down", from.getElement(), from.getAbsoluteLeft() + 2, from.getAbsoluteTop() + 2);
        mouse("move", Document.get().getBody(), to.absoluteLeft() + 10, to.absoluteTop() + 10);
        mouse("up", Document.get().getBody(), to.absoluteLeft() + 10, to.absoluteTop() + 10);
    }

    /**
     * Returns the given check for any data. drop records the dropped list, so only accepted drops
     * reach _heard.
     */
    private DropHandler handler(final DropCheck check) {
        return new DropHandler() {
            @Override
            public DropCheck checkCanDrop(Object data) {
                return check;
            }

            @Override
            public void drop(BaseWidget target, List<Object> data, DropListener l) {
                _heard.add("dropped " + data);
            }
        };
    }

    /** A copy drag carries its data to the drop target under the pointer, unless it answers CANNOT; held by an edge, it scrolls. */
    public void testDragAndDrop() {
        final Label src = attach(new Label("drag me"));
        SimplePanel target = attach(new SimplePanel());
        target.setSize(100, 100);
        DragAndDrop.makeDraggable(new CopyDragSource() {
            @Override
            public Transferable transferable(Event e) {
                return new Transferable(new DragWidget(new Label("x")), "data");
            }

            @Override
            public Widget widget() {
                return src;
            }

            @Override
            public boolean isDragDown(com.google.gwt.event.dom.client.MouseDownEvent e) {
                return true;
            }

            @Override
            public boolean willBeDropped() {
                return true;
            }

            @Override
            public HandlerRegistration addMouseDownHandler(MouseDownHandler h) {
                return src.addMouseDownHandler(h);
            }

            @Override
            public HandlerRegistration addMouseMoveHandler(MouseMoveHandler h) {
                return src.addMouseMoveHandler(h);
            }

            @Override
            public HandlerRegistration addMouseUpHandler(MouseUpHandler h) {
                return src.addMouseUpHandler(h);
            }

            @Override
            public void fireEvent(GwtEvent<?> e) {
                src.fireEvent(e);
            }
        });
        // makeDropTarget replaces the handler, so the second drag is answered CANNOT and only the
        // first drop is recorded.
        target.makeDropTarget(handler(DropCheck.CAN));
        drag(src, target);
        target.makeDropTarget(handler(DropCheck.CANNOT));
        drag(src, target);
        assertEquals("[dropped [data]]", _heard.toString());

        // A drag held near the bottom edge of a watched widget scrolls its panel until released.
        HTML v = new HTML("content");
        // 1000 px of content inside a panel 100 px high leaves room to scroll vertically.
        v.setSize(100, 1000);
        final ScrollPanel sp = attach(new ScrollPanel(v, ScrollPolicy.VERTICAL));
        sp.setHeight(100);
        // The panel watches drags over itself. The pointer then stays held 5 px above its bottom
        // edge.
        sp.listenForDragOn(sp);
        mouse("down", src.getElement(), src.getAbsoluteLeft() + 2, src.getAbsoluteTop() + 2);
        mouse("move", Document.get().getBody(), sp.absoluteLeft() + 10, sp.absoluteBottom() - 5);
        delayTestFinish(5000);
        new Timer() {
            @Override
            public void run() {
                // Released after 350 ms, the panel must have scrolled at least 40 px.
                mouse("up", Document.get().getBody(), sp.absoluteLeft() + 10, sp.absoluteBottom() - 5);
                long pos = sp.verticalPosition();
                assertTrue(pos >= 40);
                new Timer() {
                    @Override
                    public void run() {
                        // The position is unchanged 300 ms after the release, which shows that the
                        // scrolling stops when the drag ends.
                        assertEquals(pos, sp.verticalPosition());
                        finishTest();
                    }
                }.schedule(300);
            }
        }.schedule(350);
    }
}
