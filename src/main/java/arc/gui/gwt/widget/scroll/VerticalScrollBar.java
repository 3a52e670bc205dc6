/*
 * Draws a vertical scroll bar as an absolutely positioned panel holding an up button, a draggable
 * handle and a down button, and keeps a scroll position in view units. The position, the content
 * height and the visible height together set the handle's size and where its top sits between the
 * two buttons. Button presses, clicks on the track and handle drags all end in scrollUp,
 * scrollDown, scrollMove or scrollTo, which update the position, move the handle and pass the new
 * position and a direction to the registered listeners. setViewportHeight must be called whenever
 * the content or the visible area changes, so the handle is resized and the bar is hidden when the
 * content fits.
 */
package arc.gui.gwt.widget.scroll;

import arc.gui.gwt.colour.Colour;
import arc.gui.gwt.colour.RGB;
import arc.gui.gwt.dnd.DragAndDrop;
import arc.gui.gwt.dnd.DragResponder;
import arc.gui.gwt.dnd.MoveDragSource;
import arc.gui.gwt.style.BoxShadow;
import arc.gui.gwt.style.Style;
import arc.gui.gwt.style.StyleRegistry;
import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.ContainerWidget;
import arc.gui.gwt.widget.image.Image;
import arc.gui.gwt.widget.image.LinearGradient;
import arc.gui.gwt.widget.panel.AbsolutePanel;
import arc.gui.gwt.widget.panel.RootPanel;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Collection;

public class VerticalScrollBar extends ContainerWidget implements ScrollController.Scroller {
    /**
     * Extra units added to the scrollable range so the view can scroll this far past the end of
     * the content; the track click handler uses it too. It is public, static and mutable, so a
     * change affects every bar.
     */
    public static int SCROLL_BOTTOM_MARGIN = 10;

    static {
        // Gives the bar a light grey background with an inset shadow, and gives the handle a 1
        // pixel border, rounded corners, 1 pixel side margins and a left-to-right grey gradient.
        Style s = StyleRegistry.register(VerticalScrollBar.class).
                setBackgroundColour(RGB.GREY_EEE).
                setBoxShadow(new BoxShadow(0, 1, 1, 0, RGB.BLACK.withAlpha(0.5)).inset());
        s.relate(StyleRegistry.register(Handle.class).
                setBorder(1, RGB.GREY_888).
                setBorderRadius(3).
                setMarginLeft(1).
                setMarginRight(1).
                setBackgroundImage(new LinearGradient(LinearGradient.Orientation.LEFT_TO_RIGHT,
                new Colour[]{RGB.GREY_BBB, RGB.GREY_EEE, RGB.GREY_CCC})));
    }

    public static Style scrollBarStyle(){
        return StyleRegistry.styleFor(VerticalScrollBar.class);
    }

    /**
     * The thumb the user drags: a panel with an image that is centred vertically, moved through
     * the drag and drop support and turned into scroll positions by moveTo.
     */
    private class Handle extends BaseWidget implements MoveDragSource {
        private AbsolutePanel _ap;
        private Image _handle;
        private int _size;
        /**
         * Offset of the pointer from the handle's top when the drag began, so the handle keeps the
         * point where it was grabbed.
         */
        private int _iy;
        /**
         * Last absolute pointer y that moveTo acted on, used to skip events that did not move
         * vertically.
         */
        private int _dy;

        public Handle(int width, int size) {
            _size = size;

            _ap = new AbsolutePanel();
            _ap.setPosition(com.google.gwt.dom.client.Style.Position.ABSOLUTE);
            // Starts square and 2 pixels smaller than the width; adjustHandleHeight reshapes it
            // whenever the handle's size changes.
            _handle = new Image("resources/images/scroll/Scroll-05.png",
                    width - 2, width - 2);
            _handle.setPosition(com.google.gwt.dom.client.Style.Position.ABSOLUTE);
            _handle.setLeft(0);
            _ap.add(_handle);
            initWidget(_ap);

            DragAndDrop.makeDraggable(this);

            // Stop clicks on the handle from reaching the widgets underneath
            addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    event.stopPropagation();
                    event.preventDefault();
                }
            });
        }

        public int size() {
            return _size;
        }

        /**
         * Records the size worked out by the bar, applies it as the handle's height and centres
         * the image again.
         */
        public void setSize(int size) {
            _size = size;
            setHeight(size);
            adjustHandleHeight();
        }

        /**
         * Sets the width of the widget.
         *
         * @param w         the new width of the widget.
         * @param doLayout whether to perform a layout change or not.
         * @return true if the size of the widget has been changed.
         */
        @Override
        public boolean setWidth(int w, boolean doLayout) {
            // Only acts when the width really changed, and keeps the image 2 pixels narrower than
            // the handle.
            if (!super.setWidth(w, doLayout))
                return false;

            _handle.setWidth(w - 2);
            adjustHandleHeight();
            return true;
        }

        // Make sure the _handle is ALWAYS round if possible
        @Override
        public boolean setHeight(int h, boolean doLayout) {
            if (!super.setHeight(h, doLayout))
                return false;

            adjustHandleHeight();
            return true;
        }

        /**
         * Image height is the handle height minus 2, never below 0, and capped at width minus 3 so
         * the image stays no taller than it is wide; it is then centred. Example: a handle 15 wide
         * and 60 tall gives 58, capped to 12, with top (60-12)/2 = 24.
         */
        private void adjustHandleHeight() {
            int size = height() - 2;
            if (size < 0)
                size = 0;

            int ww = width() - 3;
            if (ww > 0 && size >= ww)
                size = ww;

            _handle.setTop((height() - size) / 2);
            _handle.setHeight(size);
        }

        @Override
        public Widget widget() {
            return this;
        }

        @Override
        public HandlerRegistration addMouseDownHandler(MouseDownHandler handler) {
            return super.addDomHandler(handler, MouseDownEvent.getType());
        }

        @Override
        public HandlerRegistration addMouseMoveHandler(MouseMoveHandler handler) {
            return super.addDomHandler(handler, MouseMoveEvent.getType());
        }

        @Override
        public HandlerRegistration addMouseUpHandler(MouseUpHandler handler) {
            return super.addDomHandler(handler, MouseUpEvent.getType());
        }

        // Space between the two buttons that the handle can travel in
        private int viewPortHeight() {
            int h = height();

            int at = _top.absoluteBottom();

            int ab = _bottom.absoluteTop();

            return ab - at - h;
        }

        @Override
        public void moveTo(int x, int y) {
            // Clamps the pointer y so the handle's bottom (y - _iy + h) cannot pass the bottom
            // button, then maps the handle's top, measured from the top button, onto the
            // scrollable range. Example: py 80 of a travel of 160 with a range of 2410 gives 1205,
            // which scrollMove takes as an absolute position.
            int h = height();

            int at = _top.absoluteBottom();
            if (y < at)
                y = at;

            int ab = _bottom.absoluteTop();
            if (y - _iy + h > ab)
                y = ab - h + _iy;

            int dy = y - _dy;
            if (dy == 0)
                return;

            _dy = y;
            int py = y - at - _iy;

            int vph = viewPortHeight();

            py = (int) (((double) py / vph) * maxScrollableRange());
            scrollMove(py, true);
        }

        @Override
        public com.google.gwt.dom.client.Style.Cursor beginDrag(int x, int y) {
            // Records where in the handle the pointer grabbed it and the start y for moveTo; the
            // null cursor is returned as is.
            int at = absoluteTop();
            _iy = y - at;
            _dy = y;
            return null;
        }

        @Override
        public void endDrag() {
        }

        @Override
        public boolean isDragDown(MouseDownEvent event) {
            // Every mouse down on the handle starts a drag.
            return true;
        }

        @Override
        public boolean willBeDropped() {
            // The handle is only moved, never dropped on a target.
            return false;
        }
    }

    /**
     * Created only when the first listener is added, so it stays null when there are none; each
     * loop that notifies listeners checks for null first.
     */
    private Collection<ScrollBarListener> _ls;

    /**
     * Scroll position in view units, normally between 0 and maxScrollableRange().
     */
    private long _pos;
    private AbsolutePanel _cp;
    private BaseWidget _top;
    private Handle _h;
    private BaseWidget _bottom;
    /**
     * Side length of each square button and the smallest handle size; after setWidth it is one
     * less than the requested width.
     */
    private int _w;
    /**
     * Height taken by both buttons together, subtracted from the track when sizing the handle.
     */
    private int _dw;
    private int _scrollDelta;
    /**
     * Total content height; when it is no larger than _viewportHeight the bar is hidden.
     */
    private long _viewHeight;
    private int _viewportHeight;
    /**
     * Repeat timer for the button being held, shared by both buttons and cleared on mouse up or
     * when the pointer leaves.
     */
    private Timer _t;
    private ScrollHoverHandler _hh;

    public VerticalScrollBar(int w) {
        this(w, null);
    }

    public VerticalScrollBar(int w, VerticalScrollBarListener l) {
        _w = w;
        _dw = _w * 2;

        if (l != null) {
            _ls = new ArrayList<ScrollBarListener>(1);
            _ls.add(l);
        }

        _cp = new AbsolutePanel();
        _cp.setTop(0);
        _cp.setRight(0);
        _cp.setPosition(com.google.gwt.dom.client.Style.Position.ABSOLUTE);

        // Create the top button with a fixed size
        _top = new ScrollButton(ScrollButton.Direction.UP);
        _top.setPosition(com.google.gwt.dom.client.Style.Position.ABSOLUTE);
        _top.setTop(0);
        _top.setLeft(0);
        _top.resizeTo(_w, _w);
        _cp.add(_top);

        _h = new Handle(_w, _w);
        _h.setTop(0);
        _h.setWidth100();
        _cp.add(_h);

        _bottom = new ScrollButton(ScrollButton.Direction.DOWN);
        _bottom.setPosition(com.google.gwt.dom.client.Style.Position.ABSOLUTE);
        _bottom.setBottom(0);
        _bottom.setLeft(0);
        _bottom.resizeTo(_w, _w);
        _cp.add(_bottom);

        // Maps the click y within the track (the panel minus both buttons) to the same fraction of
        // the content height. A click below the handle subtracts the viewport height and adds the
        // margin, so the clicked point becomes the bottom of the visible area. Example: _w 15,
        // panel 315, cy 115 gives 100/285 of 3000 = 1052; below the handle with a viewport of 600
        // that is 462.
        _cp.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent ce) {
                int cy = RootPanel.scale(ce.getY());
                int hb = _h.bottom();
                int y = cy - _w;
                int h = _cp.height() - 2 * _w;
                double rp = (double) y / h;
                long pos = (long) (_viewHeight * rp);

                if (cy > hb) {
                    pos -= _viewportHeight;
                    pos += SCROLL_BOTTOM_MARGIN;
                }
                scrollTo(pos);
            }
        }, false);

        // One hover handler serves as the panel's drag responder and is also returned by
        // dragResponder().
        _hh = new ScrollHoverHandler(this, _h, this);
        _cp.addDragResponder(_hh);

        _top.addMouseDownHandler(new MouseDownHandler() {
            @Override
            public void onMouseDown(MouseDownEvent event) {
                // Scroll up one click
                scrollUp(1);

                // Keep scrolling up while the button is held
                _t = new Timer() {
                    @Override
                    public void run() {
                        scrollUp(2);
                        // The timer schedules itself again, so it keeps scrolling two clicks every
                        // 50 ms until mouse up or mouse out cancels it.
                        _t.schedule(50);
                    }
                };
                // The first repeat waits 600 ms, so a short press scrolls just one click.
                _t.schedule(600);
            }
        });
        _top.addMouseUpHandler(new MouseUpHandler() {
            @Override
            public void onMouseUp(MouseUpEvent event) {
                if (_t != null) {
                    _t.cancel();
                    _t = null;
                }
            }
        });
        _top.addMouseOutHandler(new MouseOutHandler() {
            @Override
            public void onMouseOut(MouseOutEvent event) {
                if (_t != null) {
                    _t.cancel();
                    _t = null;
                }
            }
        });
        _top.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Stops the click here so the track click handler on the panel does not also jump
                // the view.
                event.stopPropagation();
                event.preventDefault();
            }
        });

        _bottom.addMouseDownHandler(new MouseDownHandler() {
            @Override
            public void onMouseDown(MouseDownEvent event) {
                // Scroll down one click
                scrollDown(1);

                // Keep scrolling down while the button is held
                _t = new Timer() {
                    @Override
                    public void run() {
                        scrollDown(2);
                        _t.schedule(50);
                    }
                };
                _t.schedule(600);
            }
        });
        _bottom.addMouseUpHandler(new MouseUpHandler() {
            @Override
            public void onMouseUp(MouseUpEvent event) {
                if (_t != null) {
                    _t.cancel();
                    _t = null;
                }
            }
        });
        _bottom.addMouseOutHandler(new MouseOutHandler() {
            @Override
            public void onMouseOut(MouseOutEvent event) {
                if (_t != null) {
                    _t.cancel();
                    _t = null;
                }
            }
        });
        _bottom.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                event.stopPropagation();
                event.preventDefault();
            }
        });

        initWidget(_cp);

        // Lays out the buttons at the given width, then hides the bar, because a content height of
        // 0 is not larger than the viewport.
        setWidth(w);
        setViewportHeight(0, 0);
        _scrollDelta = ScrollDefaults.scrollDelta();
    }

    public boolean barIsVisible() {
        return _cp.isVisible();
    }

    public void addListener(ScrollBarListener l) {
        if (_ls == null)
            _ls = new ArrayList<ScrollBarListener>(1);
        _ls.add(l);
    }

    /**
     * Returns the current scroll position.
     *
     * @return the position
     */
    public long position() {
        return _pos;
    }

    public void setStepSize(int s) {
        _scrollDelta = s;
    }

    /**
     * Overridden. The size is set in pixels, with a button
     * at the top and bottom of the scroll bar.
     */
    public boolean setWidth(int w) {
        // Example: a width of 16 gives 15 pixel buttons and _dw 30; the handle is then placed
        // right under the top button.
        _w = w - 1;
        _dw = _w * 2;

        if (!super.setWidth(_w))
            return false;

        _top.resizeTo(_w, _w);
        _h.setTop(_w);
        _bottom.resizeTo(_w, _w);
        adjustHandleSize();
        return true;
    }

    /**
     * Attempts to scroll up by the given number of clicks.
     *
     * @return false if already at the top, true otherwise
     * @see arc.gui.gwt.widget.scroll.ScrollableView for more information
     */
    public boolean scrollUp(int clicks) {
        if (_pos == 0)
            return false;

        long pos;
        int delta = _scrollDelta * clicks;

        // Never goes below 0. Example: _pos 25 with a delta of 40 gives 0.
        if (_pos > delta) {
            pos = _pos - delta;
        }
        else
            pos = 0;

        // Only if it has actually moved
        if (pos != _pos) {
            _pos = pos;
            setViewPosition(_pos);

            if (_ls != null) {
                for (ScrollBarListener l : _ls)
                    l.scrollTo(_pos, ScrollableView.Direction.DECREASING);
            }
        }
        return true;
    }

    /**
     * Returns the maximum range of the scrollable view.
     *
     * @return the maximum range
     */
    public long maxScrollableRange() {
        // Example: content 3000, viewport 600 and margin 10 give 2410. This can be negative when
        // the content is shorter than the viewport.
        return _viewHeight - _viewportHeight + SCROLL_BOTTOM_MARGIN;
    }

    /**
     * Attempts to scroll down by the given number of clicks.
     *
     * @return true if it is possible to scroll down, false otherwise
     * @see arc.gui.gwt.widget.scroll.ScrollableView for more information
     */
    public boolean scrollDown(int clicks) {
        int delta = _scrollDelta * clicks;
        long max;
        // Refuses when less than one delta is left before the end of the content. Example: content
        // 3000, delta 40, _pos 2960.
        if (_pos >= _viewHeight - delta)
            return false;

        // Check that it won't go below the bottom
        max = maxScrollableRange();
        if (_pos == max)
            return false;

        long pos = _pos + delta;
        long vpos = pos;

        // Stops at the end of the range. A vpos of Long.MAX_VALUE makes scrollTopForPosition cap
        // the handle at the bottom of its travel, while _pos still becomes max. Example: _pos 2400
        // + 40 is past 2410, so pos becomes 2410.
        if (pos > max) {
            pos = max;
            vpos = Long.MAX_VALUE;
        }

        scrollTo(pos, vpos, delta, false);
        return true;
    }

    /**
     * Moves the scroll position by delta, or to delta when
     * proportional is set.
     */
    public void scrollMove(long delta, boolean proportional) {
        // Does nothing while the handle is not visible.
        if (!_h.isVisible())
            return;

        long pos;
        if (proportional)
            pos = delta;
        else
            pos = _pos + delta;
        long vpos = pos;

        // Clamps to 0 at the top and to the range end at the bottom, where Long.MAX_VALUE pins the
        // handle as in scrollDown.
        if (pos < 0) {
            pos = 0;
            vpos = 0;
        }

        else if (pos > maxScrollableRange()) {
            pos = maxScrollableRange();
            vpos = Long.MAX_VALUE;
        }

        // The direction is that of the move, also when delta is a position.
        scrollTo(pos, vpos, pos - _pos, false);
    }

    private void scrollTo(long pos) {
        // Forced, so it also applies when the content fits the viewport. The delta of 0 is what
        // the listeners' direction is worked out from.
        scrollTo(pos, pos, 0, true);
    }

    public void scrollTo(long pos, long vpos, long delta, boolean force) {
        // && binds tighter than ||, so this runs for non-empty content at least as tall as the
        // viewport, or whenever forced. It does nothing if pos equals _pos.
        if (_viewHeight != 0 && _viewHeight >= _viewportHeight || force) {
            if (pos != _pos) {
                // Moves the handle using vpos, which also writes vpos into _pos; the next line
                // puts the real position back before the listeners are told.
                setViewPosition(vpos);
                _pos = pos;
                if (_ls != null) {
                    for (ScrollBarListener l : _ls)
                        l.scrollTo(_pos, ScrollableView.Direction.forDelta(delta));
                }
            }
        }
    }

    /**
     * Translates a position to the equivalent pixel offset of the handle.
     *
     * @param pos the position to translate
     * @return the pixel position
     */
    private int scrollTopForPosition(long pos) {
        double top;

        if (_viewHeight == 0)
            top = 0;
        else if (_viewHeight < _viewportHeight)
            top = 0;
        else {
            // Position as a fraction of the range, times the handle's travel. Example: 1205 of
            // 2410 with a travel of 160 gives 80; Long.MAX_VALUE is capped to 160 below.
            top = ((double) pos / maxScrollableRange() * _h.viewPortHeight());
        }

        int maxPos = _h.viewPortHeight();
        if (top > maxPos)
            top = maxPos;

        return (int) top;
    }

    public void setViewportHeight(int viewportHeight, long viewHeight) {
        // Both heights are stored and the handle resized before the position is checked against
        // the new range.
        _viewportHeight = viewportHeight;
        _viewHeight = viewHeight;
        adjustHandleSize();
        // When shrinking content leaves the position past the bottom margin, pull back to the
        // largest position, never below 0.
        if (_pos > maxScrollableRange()) {
            long pos = maxScrollableRange();
            if (pos < 0)
                pos = 0;
            scrollTo(pos);
        }
    }

    private void adjustHandleSize() {
        if (_viewHeight <= _viewportHeight) {
            // In theory the view (and the view port height) could reduce in size leaving the
            // scroller with a top setting that is too large.  So reset it
            scrollTo(0);
            _cp.setVisible(false);
        } else {
            if (!_cp.isVisible())
                _cp.setVisible(true);

            int size;

            if (_viewHeight == 0)
                size = 0;
            else if (_viewHeight < _viewportHeight)
                size = _viewportHeight - _dw;
            else {
                // The handle takes the visible fraction of the track. Example: viewport 600,
                // content 3000, _dw 30 gives 0.2 × 570 = 114, never less than _w.
                size = (int) (((double) _viewportHeight / _viewHeight) * (_viewportHeight - _dw));
            }
            if (size < _w)
                size = _w;
            _h.setSize(size);
            // Offset by _w so the handle sits below the top button.
            _h.setTop(scrollTopForPosition(_pos) + _w);
        }
    }

    public long viewPosition() {
        return _pos;
    }

    public void setViewPosition(long pos) {
        // Moves the handle without telling the listeners; the overload below also tells them.
        _pos = pos;
        _h.setTop(scrollTopForPosition(_pos) + _w);
    }

    @Override
    public void setViewPosition(long pos, ScrollableView.Direction d) {
        setViewPosition(pos);
        if (_ls != null) {
            for (ScrollBarListener l : _ls)
                l.scrollTo(pos, d);
        }
    }

    public long scrollPosition() {
        return _pos;
    }

    public long scrollOffset() {
        // After setWidth this equals the width last passed to it.
        return _w + 1;
    }

    public void setViewportExtent(int viewportExtent, long viewExtent) {
        setViewportHeight(viewportExtent, viewExtent);
    }

    @Override
    public int scrollDelta() {
        return _scrollDelta;
    }

    public void scrollClicks(int clicks) {
        // Positive counts scroll up, negative counts scroll down, and zero does nothing.
        if (clicks > 0)
            scrollUp(clicks);

        if (clicks < 0)
            scrollDown(-clicks);
    }

    public ScrollController.ScrollerType scrollerType() {
        return ScrollController.ScrollerType.VERTICAL;
    }

    public DragResponder dragResponder() {
        return _hh;
    }
}
