package arc.gui.gwt.widget.scroll;

import arc.gui.gwt.dnd.DragResponder;
import arc.gui.gwt.widget.BaseWidget;

import com.google.gwt.user.client.Timer;

/**
 * While a drag hovers in a band by the start or end edge of the watched widget, scrolls one click
 * toward that edge every 100 ms.
 */
public class ScrollHoverHandler implements DragResponder {

    private static final int BAND = 20;

    private ScrollController.Scroller _scroller;
    private BaseWidget _handle;
    private BaseWidget _bar;
    private int _clicks;
    private Timer _t;

    public ScrollHoverHandler(ScrollController.Scroller scroller, BaseWidget handle, BaseWidget bar) {
        _scroller = scroller;
        _handle = handle;
        _bar = bar;
    }

    @Override
    public void dragOver(BaseWidget w, int x, int y) {
        boolean v = _scroller.scrollerType() == ScrollController.ScrollerType.VERTICAL;
        int p = v ? y : x;
        int start = v ? w.absoluteTop() : w.absoluteLeft();
        int end = v ? w.absoluteBottom() : w.absoluteRight();
        // Positive clicks scroll toward the start.
        _clicks = p < start + BAND ? 1 : p >= end - BAND ? -1 : 0;
        // With the bar or its handle hidden, the content fits and there is nothing to scroll.
        if (_clicks == 0 || !_bar.isVisible() || !_handle.isVisible()) {
            dragExit(w);
        } else if (_t == null) {
            _t = new Timer() {
                @Override
                public void run() {
                    _scroller.scrollClicks(_clicks);
                }
            };
            _t.scheduleRepeating(100);
        }
    }

    @Override
    public void dragExit(BaseWidget w) {
        if (_t != null)
            _t.cancel();
        _t = null;
    }
}
