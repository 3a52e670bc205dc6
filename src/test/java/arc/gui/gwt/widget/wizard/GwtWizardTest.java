package arc.gui.gwt.widget.wizard;

import arc.gui.gwt.widget.WidgetTestCase;
import arc.gui.gwt.widget.label.Label;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.Validity;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * A small wizard with test pages, in its window on the page: pages and tabs, moving, finishing and
 * cancelling, and the busy state.
 */
public class GwtWizardTest extends WidgetTestCase {

    /** A page whose validity and widget the test sets; what the wizard tells it is heard. */
    class Page implements WizardPage {
        String _title;
        boolean _valid = true;
        Widget _w;
        List<WizardPageListener> _ls = new ArrayList<WizardPageListener>();

        Page(String title) {
            _title = title;
            _w = new Label("body " + title);
        }

        public String title() { return _title; }
        public String description() { return "about " + _title; }
        public Widget widget() { return _w; }
        public Validity valid() {
            return _valid ? IsValid.INSTANCE : new Validity() {
                public boolean valid() { return false; }
                public String reasonForIssue() { return "fill " + _title; }
            };
        }

        public void enter(Wizard w) { _heard.add("enter " + _title); }
        public void exit(Wizard w) { _heard.add("exit " + _title); }
        public Future<?> execute(Wizard w) {
            _heard.add("run " + _title);
            return new CompletedFuture<String>(_title);
        }

        public void addListener(WizardPageListener l) { _ls.add(l); }
        public void removeListener(WizardPageListener l) { _ls.remove(l); }

        void setValid(boolean valid) {
            _valid = valid;
            for (WizardPageListener l : new ArrayList<WizardPageListener>(_ls))
                l.changeOfState(this);
        }

        void setWidget(Widget w) {
            _w = w;
            for (WizardPageListener l : new ArrayList<WizardPageListener>(_ls))
                l.changeOfWidget(this);
        }
    }

    /** The wizard: its result is set by the test; its work and end are heard. */
    class Wiz extends Wizard {
        boolean _result = true;

        Wiz() {
            super("Wizard", 400, 300);
            addListener(new WizardListener() {
                public void finished() { _heard.add("finished"); }
                public void cancelled() { _heard.add("cancelled"); }
            });
        }

        protected Future<Boolean> execute() {
            _heard.add("execute");
            return new CompletedFuture<Boolean>(_result);
        }

        protected void closed() { _heard.add("closed"); }
    }

    Page p1;
    Page p2;
    Page p3;

    /** A wizard of three pages, shown. */
    Wiz wizard() {
        p1 = new Page("p1");
        p2 = new Page("p2");
        p3 = new Page("p3");
        Wiz w = new Wiz();
        w.add(p1);
        w.add(p2);
        w.add(p3);
        w.show();
        return w;
    }

    static String text() { return Document.get().getBody().getInnerText(); }

    static Element button(String text) {
        NodeList<Element> bs = Document.get().getElementsByTagName("button");
        for (int i = 0; i < bs.getLength(); i++) {
            if (bs.getItem(i).getInnerText().equals(text))
                return bs.getItem(i);
        }
        return null;
    }

    static void click(Element e) { e.dispatchEvent(Document.get().createClickEvent(1, 0, 0, 0, 0, false, false, false, false)); }

    static boolean enabled(String text) { return !button(text).getPropertyBoolean("disabled"); }

    /** The tabs' texts, the shown one marked with "*". */
    static String tabs() {
        StringBuilder sb = new StringBuilder();
        NodeList<Element> ts = Document.get().getElementsByTagName("table");
        for (int i = 0; i < ts.getLength(); i++) {
            String style = ts.getItem(i).getAttribute("style");
            if (style != null && style.contains("#999"))
                sb.append(ts.getItem(i).getInnerText().trim()).append(style.contains("#ffcc66") ? "*" : "").append(' ');
        }
        return sb.toString().trim();
    }

    /** 9.13, 9.14: the window with its tabs and buttons; Next follows the shown page's validity; tabs, removals. */
    public void testMovesBetweenPages() {
        Wiz w = wizard();
        assertEquals("1. p1* 2. p2 3. p3", tabs());
        assertTrue(text().contains("body p1"));
        assertFalse(enabled("Previous"));
        assertTrue(enabled("Next") && enabled("Finish") && enabled("Cancel"));
        assertEquals("[enter p1]", _heard.toString());

        p1.setValid(false);
        assertFalse(enabled("Next") || enabled("Finish"));
        assertTrue(text().contains("fill p1"));
        w.setAlwaysAllowNavigation(true);
        p1.setValid(false);
        assertTrue(enabled("Next"));
        w.setAlwaysAllowNavigation(false);
        p1.setValid(true);
        // Another page's state leaves Next to the shown page, while Finish waits for every page.
        p3.setValid(false);
        assertTrue(enabled("Next"));
        assertFalse(enabled("Finish"));

        w.next();
        assertEquals("1. p1 2. p2* 3. p3", tabs());
        assertTrue(enabled("Previous"));
        assertTrue(text().contains("body p2") && !text().contains("body p1"));
        p3.setWidget(new Label("new p3"));
        assertFalse(text().contains("new p3"));

        // A tab shows its page with no validity check; on the last page Next is off.
        NodeList<Element> tds = Document.get().getElementsByTagName("td");
        for (int i = 0; i < tds.getLength(); i++) {
            if (tds.getItem(i).getInnerText().equals("3. p3"))
                click(tds.getItem(i));
        }
        assertEquals("1. p1 2. p2 3. p3*", tabs());
        assertTrue(text().contains("new p3"));
        assertFalse(enabled("Next"));
        w.previous();
        assertEquals("[enter p1, exit p1, enter p2, exit p2, enter p3, exit p3, enter p2]", _heard.toString());

        // Removing the shown page shows the one now in its place; removing an earlier one keeps the page.
        w.remove(p2);
        assertTrue(p2._ls.isEmpty());
        assertEquals("1. p1 2. p3*", tabs());
        assertTrue(text().contains("new p3") && !text().contains("body p2"));
        w.remove(p1);
        assertEquals("1. p3*", tabs());
        assertSame(p3, w.page(0));
    }

    /** 9.15: Finish runs the pages' work then the wizard's and closes; a false result stays; an invalid page refuses; Cancel. */
    public void testFinishesAndCancels() {
        Wiz w = wizard();
        p2.setValid(false);
        assertFalse(enabled("Finish"));
        assertEquals("fill p2", w.allPagesValid().reasonForIssue());
        p2.setValid(true);
        w._result = false;
        _heard.clear();
        click(button("Finish"));
        assertEquals("[exit p1, run p1, run p2, run p3, execute]", _heard.toString());
        assertTrue(text().contains("body p1"));
        assertFalse(text().contains("Executing.."));

        _heard.clear();
        w._result = true;
        w.setFinalActionName("Done");
        click(button("Done"));
        assertEquals("[exit p1, run p1, run p2, run p3, execute, finished, closed]", _heard.toString());
        assertFalse(text().contains("body p1"));

        _heard.clear();
        new Wiz().show();
        click(button("Cancel"));
        assertEquals("[cancelled, closed]", _heard.toString());
    }

    /** 9.16: busy with a message, until a future completes, and while work runs. */
    public void testShowsBusy() {
        final Wiz w = wizard();
        w.setBusy("Working");
        assertTrue(text().contains("Working"));
        w.setNotBusy();
        assertFalse(text().contains("Working"));

        class Later extends Future<String> {
            protected void doFutureWork() { }

            void done() { setResult("x"); }
        }
        Later f = new Later();
        assertSame(f, w.setBusyUntil(f, "Waiting"));
        assertTrue(text().contains("Waiting"));
        f.done();
        assertFalse(text().contains("Waiting"));
        w.execute("Running", new Runnable() {
            public void run() { _heard.add("ran " + text().contains("Running")); }
        });
        assertTrue(text().contains("Running"));
        delayTestFinish(5000);
        new Timer() {
            @Override
            public void run() {
                assertEquals("[enter p1, ran true]", _heard.toString());
                assertFalse(text().contains("Running"));
                finishTest();
            }
        }.schedule(100);
    }
}
