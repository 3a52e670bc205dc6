/*
 * Drives form fields, the namespace box and the pickers on the live page. Each test first sets up
 * server state with nested service calls, then builds a form, field, box or picker, attaches it,
 * and fakes mouse drags, clicks and DOM change events. It then checks values, listener counts,
 * saved XML and layout. Asynchronous steps are chained through call callbacks and through when,
 * which polls until a condition holds. Each test opens with delayTestFinish and calls finishTest
 * from the last callback, so a chain that never completes fails by timeout. Listener output goes
 * into the inherited _heard list.
 */
package arc.gui.form;

import arc.gui.gwt.dnd.CopyDragSource;
import arc.gui.gwt.dnd.DragAndDrop;
import arc.gui.gwt.dnd.DragWidget;
import arc.gui.gwt.dnd.Transferable;
import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.WidgetTestCase;
import arc.gui.gwt.widget.label.Label;
import arc.gui.gwt.widget.window.Window;
import arc.gui.window.WindowProperties;
import arc.mf.client.Output;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.dtype.StringType;
import arc.mf.gui.input.DirectoryPicker;
import arc.mf.gui.input.DirectoryPickerOptions;
import arc.mf.gui.input.NamespaceBox;
import arc.mf.gui.input.NamespacePicker;
import arc.mf.gui.input.NamespacePickerOptions;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.session.ServiceResponseHandler;
import arc.mf.session.Session;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.InputElement;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.dom.client.TableElement;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Widget;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The form and picker jobs (area 10) through the project's classes on the page, against the stand-in.
 */
public class GwtFormTest extends WidgetTestCase {

    /**
     * Only the response element reaches then; the outputs list is dropped. Callers nest calls
     * inside then, so each service finishes before the next one starts.
     */
    private static void call(String service, String args, final Consumer<XmlElement> then) {
        Session.execute(service, args, new ServiceResponseHandler() {
            public void processResponse(XmlElement xe, List<Output> outputs) {
                then.accept(xe);
            }
        });
    }

    /** Runs r once test() holds, polling every 100 ms. */
    private static void when(final BooleanSupplier test, final Runnable r) {
        // The timer first fires after 1 ms and then reschedules itself every 100 ms while test is
        // false. There is no retry limit: a condition that never holds ends only when the
        // delayTestFinish timeout fails the test.
        new Timer() {
            public void run() {
                if (test.getAsBoolean()) {
                    r.run();
                } else {
                    schedule(100);
                }
            }
        }.schedule(1);
    }

    /** A label on the page whose drag carries data. */
    private static Label source(final Object data) {
        // isDragDown and willBeDropped both answer true, so any mouse press on this label starts a
        // copy drag carrying data, shown as a small "x" label. The mouse handler methods forward
        // to the label, so DragAndDrop hears the events dispatched on it.
        final Label src = attach(new Label("drag"));
        DragAndDrop.makeDraggable(new CopyDragSource() {
            public Transferable transferable(Event e) {
                return new Transferable(new DragWidget(new Label("x")), data);
            }

            public Widget widget() {
                return src;
            }

            public boolean isDragDown(MouseDownEvent e) {
                return true;
            }

            public boolean willBeDropped() {
                return true;
            }

            public HandlerRegistration addMouseDownHandler(MouseDownHandler h) {
                return src.addMouseDownHandler(h);
            }

            public HandlerRegistration addMouseMoveHandler(MouseMoveHandler h) {
                return src.addMouseMoveHandler(h);
            }

            public HandlerRegistration addMouseUpHandler(MouseUpHandler h) {
                return src.addMouseUpHandler(h);
            }

            public void fireEvent(GwtEvent<?> e) {
                src.fireEvent(e);
            }
        });
        return src;
    }

    /** Presses on a new source of data and moves over to; release drops there. */
    private static void drag(Object data, BaseWidget to, boolean release) {
        Label src = source(data);
        // Pressing 2 px inside the label's top-left corner makes the event land on the label
        // itself.
        mouse("down", src.getElement(), src.getAbsoluteLeft() + 2, src.getAbsoluteTop() + 2);
        // With release false the drag stays held over the target, so a later over(to, true) can
        // drop it once something asynchronous has finished.
        over(to, release);
    }

    private static void over(BaseWidget to, boolean release) {
        // The move and the up are dispatched on the body, with page coordinates 10 px inside the
        // target's top-left corner.
        mouse("move", Document.get().getBody(), to.absoluteLeft() + 10, to.absoluteTop() + 10);
        if (release) {
            mouse("up", Document.get().getBody(), to.absoluteLeft() + 10, to.absoluteTop() + 10);
        }
    }

    private static void click(Element e) {
        mouse("click", e, e.getAbsoluteLeft() + 2, e.getAbsoluteTop() + 2);
    }

    /** The innermost element under in showing text, or null. */
    private static Element find(Element in, String text) {
        // Every descendant is checked in document order and the last match wins. Of two nested
        // matches, the deeper one therefore wins. If nothing matches, the result is null.
        NodeList<Element> es = in.getElementsByTagName("*");
        Element found = null;
        for (int i = 0; i < es.getLength(); i++) {
            if (es.getItem(i).getInnerText().trim().equals(text)) {
                found = es.getItem(i);
            }
        }
        return found;
    }

    private static Element button(String text) {
        return find(Document.get().getBody(), text);
    }

    /** The popup that holds e. */
    private static Element popup(Element e) {
        // The loop has no stop at the root, so e must lie inside an element whose class contains
        // gwt-PopupPanel.
        while (!e.getClassName().contains("gwt-PopupPanel")) {
            e = e.getParentElement();
        }
        return e;
    }

    /**
     * 10.1-10.3 and the field rules: a disabled field refuses drops; mandatory empty fields make the form invalid; an
     * asset without the document is refused once resolved, one with it is held and its stored values shown
     * read-only; the rebuilt widget keeps and saves it; a drop again, then the close image clears it once.
     */
    public void testAssetReferenceField() {
        // The 30 s limit covers three chained service calls and four polling waits.
        delayTestFinish(30000);
        // told[0] counts change-listener calls and told[1] counts itemValueChanged calls; item1[0]
        // keeps the last item reported.
        final int[] told = new int[2];
        final Object[] item1 = new Object[1];
        final FormItemListener<Long> il = new FormItemListener<Long>() {
            public void itemValueChanged(FormItem<Long> item) {
                item1[0] = item;
                told[1]++;
            }

            public void itemPropertyChanged(FormItem<Long> item, FormItem.Property p) {
            }
        };
        // Creates the form-doc type with a single string element, title. It then creates asset
        // "with", whose form-doc title is "Hello there", and asset "without", which has no
        // metadata.
        call("asset.doc.type.create", "<type>form-doc</type><definition><element name=\"title\" type=\"string\"/></definition>", x0 ->
        call("stub.asset.create", "<name>with</name><meta><form-doc><title>Hello there</title></form-doc></meta>", xa ->
        call("stub.asset.create", "<name>without</name>", xb -> {
            final long ida = Long.parseLong(xa.value("id"));
            final AssetRef a = new AssetRef(ida);
            final AssetRef b = new AssetRef(Long.parseLong(xb.value("id")));

            Form ro = new Form(FormEditMode.READ_ONLY);
            // Minimum 0, so the field is optional. The trailing -1 matches the -1 that value()
            // reports while no asset is held.
            AssetReferenceField rf = new AssetReferenceField("ro", "RO", null, null, "form-doc", 0, 1, -1);
            ro.add(rf);
            BaseWidget rw = attach((BaseWidget) ro.gui());
            assertTrue(rw.getElement().getInnerText().contains("No value."));
            // A read-only form ignores the drop: the value stays -1, and the field is still valid
            // because it is not required.
            drag(a, rw, true);
            assertEquals(-1L, (long) rf.value());
            assertTrue(rf.valid().valid());
            rw.removeFromParent();

            final Form form = new Form(FormEditMode.UPDATE);
            // The 1, 1 here, unlike the 0, 1 above, makes the field required, as
            // haveMissingMandatory and the "*" marker confirm.
            final AssetReferenceField f = new AssetReferenceField("ref", "Reference", null, null, "form-doc", 1, 1, -1);
            final Field<Object> name = new Field<Object>(new FieldDefinition("n", "Name", StringType.DEFAULT, null, null, 1, 1));
            form.add(f);
            form.add(name);
            f.addListener(il);
            f.addChangeListener(() -> told[0]++);
            final BaseWidget fw = attach((BaseWidget) form.gui());
            assertTrue(fw.getElement().getInnerText().contains("Drop an asset with a form-doc document here."));
            assertTrue(fw.getElement().getInnerText().contains("*"));
            assertTrue(f.haveMissingMandatory());
            // The reference is added before the name, so its issue is the one reported. Once the
            // reference is filled, the name's issue appears instead (see the check further down).
            assertEquals("A required asset reference is missing", form.valid().reasonForIssue());
            XmlStringWriter w = new XmlStringWriter();
            form.save(w);
            // While no asset is held, save writes no ref element at all.
            assertFalse(w.document().contains("<ref>"));

            // The drag of b is held, not dropped, until AssetRef b has resolved. Only then is it
            // released, and the field refuses b because b has no form-doc document, leaving the
            // value at -1.
            drag(b, fw, false);
            when(() -> !b.needToResolve(), () -> {
                over(fw, true);
                assertEquals(-1L, (long) f.value());
                drag(a, fw, true);
                // Accepting a also loads its stored metadata asynchronously, so the test waits
                // until the title text is shown.
                when(() -> fw.getElement().getInnerText().contains("Hello there"), () -> {
                    assertEquals(ida, (long) f.value());
                    assertTrue(f.changed());
                    // Exactly one item notification so far: the refusal of b did not fire
                    // itemValueChanged; only the acceptance of a did.
                    assertEquals(1, told[1]);
                    assertSame(f, item1[0]);
                    assertEquals("A required value is missing", form.valid().reasonForIssue());
                    // The stored values are shown read-only, so the first input in the form is the
                    // name field's box. Setting the value fires no event, which is why a change
                    // event is dispatched by hand.
                    InputElement in = fw.getElement().getElementsByTagName("input").getItem(0).cast();
                    in.setValue("Ann");
                    in.dispatchEvent(Document.get().createChangeEvent());
                    assertTrue(form.valid().valid());
                    fw.removeFromParent();
                    // The form's widget is detached and the field's widget rebuilt on its own. The
                    // field still holds a, and save writes the reference and then the name, in add
                    // order.
                    final BaseWidget g = attach((BaseWidget) f.gui(form, null, null));
                    XmlStringWriter w2 = new XmlStringWriter();
                    form.save(w2);
                    assertTrue(w2.document(), w2.document().contains("<ref>" + ida + "</ref><n>Ann</n>"));
                    // The rebuilt widget produces a second item notification. Dropping a again
                    // raises the count to 3 once its title is shown again.
                    when(() -> told[1] == 2, () -> {
                        drag(a, g, true);
                        when(() -> told[1] == 3, () -> {
                            assertTrue(g.getElement().getInnerText().contains("Hello there"));
                            // The change count is taken before the click. Clicking the close image
                            // must clear the value to -1, add exactly one item notification and
                            // one change notification, restore the drop prompt and remove the
                            // image.
                            int states = told[0];
                            click(closeImage(g));
                            assertEquals(-1L, (long) f.value());
                            assertEquals(4, told[1]);
                            assertEquals(states + 1, told[0]);
                            assertTrue(g.getElement().getInnerText().contains("Drop an asset"));
                            assertNull(closeImage(g));
                            finishTest();
                        });
                    });
                });
            });
        })));
    }

    /** 10.3: an element the held asset's document gives a value shows that value, not the definition's default. */
    public void testAssetValueOverDefault() {
        delayTestFinish(20000);
        // The definition gives site a default of "unknown", while asset S1 stores "Ely".
        call("asset.doc.type.create", "<type>form-site</type><definition><element name=\"site\" type=\"string\" default=\"unknown\"/>"
                + "</definition>", x0 -> call("stub.asset.create", "<name>S1</name><meta><form-site><site>Ely</site></form-site></meta>", xa -> {
            Form form = new Form(FormEditMode.READ_ONLY);
            // The asset's id is passed as the last constructor argument, so the field starts out
            // holding S1 on a read-only form.
            form.add(new AssetReferenceField("s1", "S1", null, null, "form-site", 0, 1, Long.parseLong(xa.value("id"))));
            final BaseWidget fw = attach((BaseWidget) form.gui());
            // The wait ends as soon as either text is shown. If the default appears instead of
            // "Ely", the assert below fails at once rather than timing out.
            when(() -> fw.getElement().getInnerText().contains("Ely") || fw.getElement().getInnerText().contains("unknown"), () -> {
                assertTrue(fw.getElement().getInnerText().contains("Ely"));
                finishTest();
            });
        }));
    }

    /**
     * The close image is found by its title. The result is null when no such image exists, which
     * the reference test uses to confirm that clearing removes it.
     */
    private static Element closeImage(BaseWidget g) {
        NodeList<Element> imgs = g.getElement().getElementsByTagName("img");
        for (int i = 0; i < imgs.getLength(); i++) {
            if ("Remove asset reference".equals(imgs.getItem(i).getTitle())) {
                return imgs.getItem(i);
            }
        }
        return null;
    }

    /**
     * 10.4, 10.5: the box starts with its path; typing and dropping a namespace, alone or first in a list, tell the listeners, other data is
     * refused; ".." opens the picker beside the button over the stand-in's namespaces, and a pick reaches the box.
     */
    public void testNamespaceBoxAndPicker() {
        delayTestFinish(30000);
        // Creates /form-ns so that the picker has a namespace to list.
        call("asset.namespace.create", "<namespace>/form-ns</namespace>", x -> {
            final NamespaceBox box = attach(new NamespaceBox("/start"));
            assertEquals("/start", box.value());
            box.addChangeListener(bx -> _heard.add(bx.value()));
            InputElement in = box.getElement().getElementsByTagName("input").getItem(0).cast();
            // Typing alone does not notify; the dispatched change event makes the box report
            // "/typed".
            in.setValue("/typed");
            in.dispatchEvent(Document.get().createChangeEvent());
            drag(new NamespaceRef("/dropped"), box, true);
            // A plain string is refused: the value stays "/dropped" and _heard gains nothing.
            drag("text", box, true);
            assertEquals("/dropped", box.value());
            // From a list of two namespaces only the first, "/listed", is taken and reported.
            drag(Arrays.asList(new NamespaceRef("/listed"), new NamespaceRef("/other")), box, true);
            assertEquals("[/typed, /dropped, /listed]", _heard.toString());

            Element dots = button("..");
            click(dots);
            // The popup is located through its Dismiss button, because find returns the innermost
            // element with that text.
            final Element pop = popup(button("Dismiss"));
            // The popup's left edge sits 4 px past the button's right edge; for example, a right
            // edge at 120 gives "124px".
            assertEquals((dots.getAbsoluteRight() + 4) + "px", pop.getStyle().getLeft());
            // The namespace list loads asynchronously, so the test polls until "form-ns" appears
            // before clicking it.
            when(() -> find(pop, "form-ns") != null, () -> {
                click(find(pop, "form-ns"));
                assertEquals("/form-ns", box.value());
                assertEquals("[/typed, /dropped, /listed, /form-ns]", _heard.toString());
                finishTest();
            });
        });
    }

    /**
     * 10.6 and placement: a popup at the given point with the options' labels, its picker's row taking the height the
     * buttons leave, reporting the local directory picked only on select; a picker window centred on its owner.
     */
    public void testPickers() {
        delayTestFinish(30000);
        // The labels set on the options replace the select and dismiss button texts, which is how
        // Use and Close are found below.
        DirectoryPickerOptions ops = new DirectoryPickerOptions();
        ops.selectButtonLabel = "Use";
        ops.dismissButtonLabel = "Close";
        DirectoryPicker.showAt(30, 40, ops, d -> _heard.add(d.name()));
        final Element use = button("Use");
        final Element pop = popup(use);
        assertEquals("30px", pop.getStyle().getLeft());
        assertEquals("40px", pop.getStyle().getTop());
        // The first table in the popup is the panel. Its first row holds the picker with height
        // 100%, while the button row has no height attribute, so the picker takes whatever space
        // the buttons leave.
        TableElement panel = pop.getElementsByTagName("table").getItem(0).cast();
        assertEquals("rgb(255, 255, 255)", computed(panel, "backgroundColor"));
        assertEquals("100%", panel.getRows().getItem(0).getCells().getItem(0).getAttribute("height"));
        assertEquals("", panel.getRows().getItem(1).getCells().getItem(0).getAttribute("height"));
        assertNotNull(button("Close"));
        // Use stays disabled until a directory is selected.
        assertTrue(use.getPropertyBoolean("disabled"));
        when(() -> find(pop, "Downloads") != null, () -> {
            click(find(pop, "Downloads"));
            // Selecting Downloads enables Use but reports nothing; the listener hears the name
            // only when Use is clicked, which also removes the popup from the page.
            assertEquals("[]", _heard.toString());
            assertFalse(use.getPropertyBoolean("disabled"));
            click(use);
            assertEquals("[Downloads]", _heard.toString());
            assertFalse(Document.get().getBody().isOrHasChild(pop));

            WindowProperties wp = new WindowProperties();
            wp.setSize(600, 400);
            Window owner = Window.create(wp);
            owner.setPosition(100, 50);
            owner.show();
            NamespacePickerOptions nops = new NamespacePickerOptions();
            nops.asWindow = true;
            nops.width = 300;
            nops.height = 200;
            NamespacePicker.showAt(owner, nops, ns -> _heard.add(ns.path()));
            Element win = popup(button("Dismiss"));
            // Centring a 300 x 200 window on a 600 x 400 owner at (100, 50) gives left 100 + (600
            // - 300) / 2 = 250 and top 50 + (400 - 200) / 2 = 150.
            assertEquals("250px", win.getStyle().getLeft());
            assertEquals("150px", win.getStyle().getTop());
            finishTest();
        });
    }
}
