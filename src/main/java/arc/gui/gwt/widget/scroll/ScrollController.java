package arc.gui.gwt.widget.scroll;

import arc.gui.gwt.dnd.DragResponder;
import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.ResizeListener;
import arc.gui.gwt.widget.panel.AbsolutePanel;

import com.google.gwt.dom.client.Style.Overflow;
import com.google.gwt.dom.client.Style.Position;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.user.client.ui.Widget;

/**
 * Runs the scrolling and layout of a Scrollable: a clipping viewport that holds the view, and the
 * bars beside it. Up, down, left and right name the movement of the content: scrolling up shows
 * later content, so the position grows.
 */
public class ScrollController {

    /**
     * The number of clicks a mouse wheel step scrolls.
     */
    private static final int WHEEL_CLICKS = 3;

    public interface Scrollable {

        BaseWidget widget();

        void setViewport(int left, int top);

        void computeViewSize();

        Scroller verticalScroller();

        Scroller horizontalScroller();

        ScrollableView scrollableView();

        void doScrollLayout(BaseWidget w);

        void doResized();
    }

    public interface Scroller {

        void addListener(ScrollBarListener l);

        long maxScrollableRange();

        void scrollMove(long delta, boolean proportional);

        long viewPosition();

        long scrollPosition();

        /**
         * The bar's thickness.
         */
        long scrollOffset();

        void setViewportExtent(int viewportExtent, long viewExtent);

        void setViewPosition(long pos, ScrollableView.Direction d);

        int scrollDelta();

        void scrollClicks(int clicks);

        ScrollerType scrollerType();

        boolean barIsVisible();

        DragResponder dragResponder();
    }

    public enum ScrollerType {
        VERTICAL, HORIZONTAL
    }

    private Scrollable _s;
    private Scroller _vs;
    private Scroller _hs;
    private AbsolutePanel _viewport;
    /**
     * The view size given through the view's listener or setViewSize, or -1 to measure the view.
     */
    private long _viewW = -1;
    private long _viewH = -1;
    private long _lastViewW;
    private long _lastViewH;
    private int _vpw;
    private int _vph;
    private long _left;
    private long _top;
    private boolean _fit;
    private boolean _width100;
    private ScrollBarListener _vl;
    private ScrollBarListener _hl;

    /**
     * A null policy means no bars.
     */
    public ScrollController(Scrollable s, ScrollPolicy p) {
        _s = s;
        _vs = s.verticalScroller();
        _hs = s.horizontalScroller();
        if (_vs != null) {
            _vs.addListener(new ScrollBarListener() {
                @Override
                public void scrollTo(long position, ScrollableView.Direction d) {
                    _s.scrollableView().scrollTo(horizontalPosition(), position, _vpw, _vph, ScrollableView.Direction.CONSTANT, d);
                    if (_vl != null)
                        _vl.scrollTo(position, d);
                }
            });
        }
        if (_hs != null) {
            _hs.addListener(new ScrollBarListener() {
                @Override
                public void scrollTo(long position, ScrollableView.Direction d) {
                    _s.scrollableView().scrollTo(position, verticalPosition(), _vpw, _vph, d, ScrollableView.Direction.CONSTANT);
                    if (_hl != null)
                        _hl.scrollTo(position, d);
                }
            });
        }
        s.scrollableView().addResizeListener(new ResizeListener() {
            @Override
            public void resized(long w, long h) {
                setViewSize(w, h);
            }

            @Override
            public Widget widget() {
                return _s.widget();
            }
        });
    }

    /**
     * The outer panel, holding the clipping viewport with the view at (0, 0).
     */
    public AbsolutePanel createPanel(int scrollBarWidth) {
        AbsolutePanel ap = new AbsolutePanel();
        _viewport = new AbsolutePanel();
        _viewport.setPosition(Position.ABSOLUTE);
        _viewport.setLeft(0);
        _viewport.setTop(0);
        _viewport.setOverflow(Overflow.HIDDEN);
        Widget vw = _s.scrollableView().widget();
        vw.getElement().getStyle().setPosition(Position.ABSOLUTE);
        _viewport.add(vw);
        ap.add(_viewport);
        setViewport(0, 0);
        ap.addDomHandler(new MouseWheelHandler() {
            @Override
            public void onMouseWheel(MouseWheelEvent e) {
                Scroller sc = _vs != null ? _vs : _hs;
                if (sc == null || e.getDeltaY() == 0)
                    return;
                // A wheel turned toward the user (positive delta) shows later content.
                sc.scrollClicks(e.getDeltaY() > 0 ? -WHEEL_CLICKS : WHEEL_CLICKS);
                e.preventDefault();
            }
        }, MouseWheelEvent.getType());
        return ap;
    }

    /**
     * Sizes the viewport and the bars to the panel, and shows each bar the view needs.
     */
    public void doLayoutChildren() {
        BaseWidget w = _s.widget();
        ScrollableView v = _s.scrollableView();
        int pw = w.width();
        int ph = w.height();
        long vw = _viewW >= 0 ? _viewW : v.width();
        long vh = _viewH >= 0 ? _viewH : v.height();
        int vo = _vs == null ? 0 : (int) _vs.scrollOffset();
        int ho = _hs == null ? 0 : (int) _hs.scrollOffset();
        boolean showV = _vs != null && vh > ph;
        boolean showH = _hs != null && !_width100 && vw > pw;
        // Checked once more, now that the other bar takes its room.
        if (showV && !showH)
            showH = _hs != null && !_width100 && vw > pw - vo;
        if (showH && !showV)
            showV = _vs != null && vh > ph - ho;
        _vpw = Math.max(pw - (showV ? vo : 0), 0);
        _vph = Math.max(ph - (showH ? ho : 0), 0);
        // A view as wide as the viewport keeps the vertical bar's room whether the bar shows or not,
        // so that its width does not change with the bar.
        if (_width100)
            vw = _vs == null ? _vpw : Math.max(pw - vo, 0);
        _lastViewW = vw;
        _lastViewH = vh;
        _viewport.setWidth(_vpw, false);
        _viewport.setHeight(_vph, false);
        // The bars' own setWidth (vertical) and setHeight (horizontal) set their thickness.
        if (_vs != null)
            ((BaseWidget) _vs).setHeight(_vph, false);
        if (_hs != null)
            ((BaseWidget) _hs).setWidth(_vpw, false);
        if (_width100)
            v.setWidth((int) vw);
        if (_vs != null)
            _vs.setViewportExtent(_vph, vh);
        if (_hs != null)
            _hs.setViewportExtent(_vpw, vw);
        if (_fit) {
            Widget p = w.getParent();
            int fw = (int) Math.min(vw + (showV ? vo : 0), p == null ? Integer.MAX_VALUE : p.getOffsetWidth());
            int fh = (int) Math.min(vh + (showH ? ho : 0), p == null ? Integer.MAX_VALUE : p.getOffsetHeight());
            w.setSize(fw, fh);
        }
    }

    public void setViewSize(long w, long h) {
        _viewW = w;
        _viewH = h;
        _s.doResized();
    }

    /**
     * Places the view at (left, top), both at most 0, in the viewport.
     */
    public void setViewport(int left, int top) {
        _left = left;
        _top = top;
        com.google.gwt.dom.client.Style st = _s.scrollableView().widget().getElement().getStyle();
        st.setLeft(left, Unit.PX);
        st.setTop(top, Unit.PX);
    }

    public long viewportLeft() {
        return _left;
    }

    public long viewportTop() {
        return _top;
    }

    public int viewportWidth() {
        return _vpw;
    }

    public int viewportHeight() {
        return _vph;
    }

    public long verticalPosition() {
        return _vs == null ? 0 : _vs.scrollPosition();
    }

    public long horizontalPosition() {
        return _hs == null ? 0 : _hs.scrollPosition();
    }

    public long verticalScrollPosition() {
        return verticalPosition();
    }

    public long horizontalScrollPosition() {
        return horizontalPosition();
    }

    /**
     * Ignored when the view fits; otherwise capped to [0, the bar's maximum].
     */
    public void setVerticalScrollPosition(long y) {
        setScrollPosition(_vs, y, _lastViewH, _vph);
    }

    public void setHorizontalScrollPosition(long x) {
        setScrollPosition(_hs, x, _lastViewW, _vpw);
    }

    private static void setScrollPosition(Scroller sc, long pos, long view, int viewport) {
        if (sc == null || view <= viewport)
            return;
        pos = Math.max(0, Math.min(pos, sc.maxScrollableRange()));
        sc.setViewPosition(pos, ScrollableView.Direction.forDelta(pos - sc.scrollPosition()));
    }

    /**
     * Moves the content up by px: the position grows. False when already at that end.
     */
    public boolean scrollUpByPixel(long px) {
        return move(_vs, px);
    }

    public boolean scrollDownByPixel(long px) {
        return move(_vs, -px);
    }

    public boolean scrollLeftByPixel(long px) {
        return move(_hs, px);
    }

    public boolean scrollRightByPixel(long px) {
        return move(_hs, -px);
    }

    private static boolean move(Scroller sc, long px) {
        if (sc == null)
            return false;
        long old = sc.scrollPosition();
        sc.scrollMove(px, false);
        return sc.scrollPosition() != old;
    }

    /**
     * Moves the content up by clicks: the bar's own scrollDown.
     */
    public boolean scrollUp(int clicks) {
        return clicks(_vs, -clicks);
    }

    public boolean scrollDown(int clicks) {
        return clicks(_vs, clicks);
    }

    private static boolean clicks(Scroller sc, int clicks) {
        if (sc == null)
            return false;
        long old = sc.scrollPosition();
        sc.scrollClicks(clicks);
        return sc.scrollPosition() != old;
    }

    public void setFitContentToViewport(boolean fit) {
        _fit = fit;
    }

    /**
     * Keeps the view's width equal to the viewport's, less the room of a vertical bar.
     */
    public void setViewportWidth100() {
        _width100 = true;
    }

    public void resetToOrigin() {
        if (_vs != null)
            _vs.setViewPosition(0, ScrollableView.Direction.CONSTANT);
        if (_hs != null)
            _hs.setViewPosition(0, ScrollableView.Direction.CONSTANT);
        setViewport(0, 0);
    }

    public void setVerticalScrollListener(ScrollBarListener l) {
        _vl = l;
    }

    public void setHorizontalScrollListener(ScrollBarListener l) {
        _hl = l;
    }
}
