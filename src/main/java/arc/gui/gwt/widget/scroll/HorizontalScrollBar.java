/*
 * Horizontal scroll bar with left and right arrow buttons and a draggable handle, mapping a long
 * view position onto a pixel track between the arrows. The view width and viewport width given to
 * setViewportWidth decide the handle size and whether the bar is shown. The position _pos runs
 * from 0 to maxScrollableRange, which includes a right margin. Arrow presses, clicks on the bar,
 * handle drags and scrollClicks each become a new position, which moves the handle through
 * scrollLeftForPosition and is reported to the registered listeners with a direction. A held arrow
 * repeats on a timer until mouse up or mouse out.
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

public class HorizontalScrollBar extends ContainerWidget implements ScrollController.Scroller {
	static {
		// Registers the bar style and relates a style for the Handle class to it, giving the bar
		// an inset grey look and the handle a bordered gradient.
		Style s = StyleRegistry
				.register(HorizontalScrollBar.class)
				.setBackgroundColour(RGB.GREY_EEE)
				.setBoxShadow(
						new BoxShadow(0, 0, 1, 0, RGB.BLACK.withAlpha(0.4))
								.inset());
		s.relate(StyleRegistry
				.register(Handle.class)
				.setBorder(1, RGB.GREY_888)
				.setBorderRadius(3)
				.setMarginTop(1)
				.setMarginBottom(1)
				.setBackgroundImage(
						new LinearGradient(LinearGradient.Orientation.TOP_TO_BOTTOM, new Colour[] {
								RGB.GREY_CCC, RGB.GREY_EEE, RGB.GREY_BBB })));
	}
	
	public static Style scrollBarStyle() {
		return StyleRegistry.styleFor(HorizontalScrollBar.class);
	}
	

	/**
	 * Extra pixels the view may scroll past its right end; it is added into maxScrollableRange and
	 * into bar-click targets right of the handle.
	 */
	public static int SCROLL_RIGHT_MARGIN = 10;

	/**
	 * View position in view units, kept between 0 and maxScrollableRange by the scrolling methods.
	 */
	private long _pos;
	private int _scrollDelta;
	private long _viewWidth;
	private int _viewportWidth;
	private Collection<ScrollBarListener> _ls;
	private AbsolutePanel _cp;
	private BaseWidget _left;
	private Handle _handle;
	private BaseWidget _right;
	/**
	 * _h is the widget height less one, used as the arrow size, the left offset of the track and
	 * the minimum handle size; _dh is the track width taken by both arrows.
	 */
	private int _h;
	private int _dh;
	/**
	 * Repeat timer of the arrow currently held, null when no arrow is pressed.
	 */
	private Timer _t;
	private ScrollHoverHandler _hh;

	/**
	 * Draggable thumb registered with DragAndDrop; its moveTo turns the pointer x into a
	 * proportional scroll position. The grip image inside it is kept centred and no wider than the
	 * height allows.
	 */
	private class Handle extends BaseWidget implements MoveDragSource {
		private AbsolutePanel _ap;
		private Image _handle;
		private int _size;
		/**
		 * _dx is the last pointer x seen during a drag; _ix is the offset of the grab point from
		 * the handle's left edge, set in beginDrag.
		 */
		private int _dx;
		private int _ix;

		public Handle(int height, int size) {
			_size = size;
			_ap = new AbsolutePanel();
			_ap.setPosition(com.google.gwt.dom.client.Style.Position.ABSOLUTE);
			_handle = new Image("resources/images/scroll/Scroll-11.png",
					height - 2, height - 2);
			_handle.setPosition(com.google.gwt.dom.client.Style.Position.ABSOLUTE);
			_handle.setLeft(0);
			_handle.setHeight(height - 2);
			_ap.add(_handle);

			initWidget(_ap);
			DragAndDrop.makeDraggable(this);
			
			// Clicks on the handle are stopped so the bar's click handler does not also jump the
			// view.
			addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					event.stopPropagation();
					event.preventDefault();
				}
			}, false);
		}
		
		public int size() {
			return _size;
		}

		public void setSize(int size) {
			_size = size;
			setWidth(size);	
			adjustHandleWidth();
		}

		@Override
		public Widget widget() {
			return this;
		}

		public HandlerRegistration addMouseDownHandler(MouseDownHandler handler) {
			return super.addDomHandler(handler, MouseDownEvent.getType());
		}

		public HandlerRegistration addMouseMoveHandler(MouseMoveHandler handler) {
			return super.addDomHandler(handler, MouseMoveEvent.getType());
		}

		public HandlerRegistration addMouseUpHandler(MouseUpHandler handler) {
			return super.addDomHandler(handler, MouseUpEvent.getType());
		}
		
		@Override
		public boolean setWidth(int w, boolean doLayout) {
			if(!super.setWidth(w, doLayout)) {
				return false;
			}
			adjustHandleWidth();
			return true;
		}
		
		@Override
		public boolean setHeight(int h, boolean doLayout) {
			if(!super.setHeight(h, doLayout)) {
				return false;
			}
			_handle.setHeight(h-2);
			adjustHandleWidth();
			return true;
		}
		
		/**
		 * The grip width is the handle width less 2 for the borders, capped at height minus 3 when
		 * that is positive, then centred: width 40 and height 14 give size 11 at left 14.
		 */
		private void adjustHandleWidth() {
			int size = width()-2;
			if (size < 0) {
				size = 0;
			}
			int hh = height() - 3;
			if ((hh > 0) && (size >= hh)) {
				size = hh;
			}
			_handle.setLeft((width() - size) / 2);
			_handle.setWidth(size);
		}

		/**
		 * Free travel of the handle: the pixels between the left arrow's right edge and the right
		 * arrow's left edge, less the handle's own width.
		 */
		private int viewPortWidth() {
			int w = width();
			int al = HorizontalScrollBar.this._left.absoluteRight();
			int ar = HorizontalScrollBar.this._right.absoluteLeft();
			return ar - al - w;
		}

		@Override
		public void moveTo(int x, int y) {
			// Clamps the pointer so the handle stays between the arrows and ignores moves with no
			// change since the last x. It then scales the handle's left offset within the free
			// travel to the scrollable range: offset 50 of 200 travel with range 1000 gives
			// position 250.
			int w = width();
			int al = HorizontalScrollBar.this._left.absoluteRight();
			if (x < al)
				x = al;
			int ar = HorizontalScrollBar.this._right.absoluteLeft();
			if ((x - _ix + w) > ar) {
				x = ar - w + _ix;
			}
			int dx = x - _dx;
			if (dx == 0)
				return;

			_dx = x;

			int px = x - al - _ix;
			int vpw = viewPortWidth();
			px = (int) (((double) px / vpw) * HorizontalScrollBar.this.maxScrollableRange());
			HorizontalScrollBar.this.scrollMove(px, true);

		}

		@Override
		public com.google.gwt.dom.client.Style.Cursor beginDrag(int x, int y) {
			// Remembering where inside the handle it was grabbed keeps the handle from jumping
			// under the pointer on the first move.
			_ix = x - absoluteLeft();
			_dx = x;
			return null;
		}

		@Override
		public void endDrag() {
			// left blank
		}

		@Override
		public boolean isDragDown(MouseDownEvent event) {
			return true;
		}

		@Override
		public boolean willBeDropped() {
			return false;
		}
	}

	public HorizontalScrollBar(int w) {
		this(w, null);
	}

	public HorizontalScrollBar(int h, HorizontalScrollBarListener l) {
		// h is the full bar height; the listener list stays null until a listener is given here or
		// added later.
		_h = h - 1;
		_dh = _h * 2;
		if (l != null) {
			_ls = new ArrayList<ScrollBarListener>(1);
			_ls.add(l);
		}

		_cp = new AbsolutePanel();
		_cp.setLeft(0);
		_cp.setBottom(0);
		_cp.setPosition(com.google.gwt.dom.client.Style.Position.ABSOLUTE);

		// Left arrow
		_left = new ScrollButton(ScrollButton.Direction.LEFT);
		_left.setPosition(com.google.gwt.dom.client.Style.Position.ABSOLUTE);
		_left.setLeft(0);
		_left.setBottom(0);
		_left.resizeTo(_h, _h);
		_cp.add(_left);

		// Handle
		_handle = new Handle(_h, _h);
		_handle.setLeft(0);
		_handle.setHeight100();
		_cp.add(_handle);

		// Right arrow
		_right = new ScrollButton(ScrollButton.Direction.RIGHT);
		_right.setPosition(com.google.gwt.dom.client.Style.Position.ABSOLUTE);
		_right.setRight(0);
		_right.setBottom(0);
		_right.resizeTo(_h, _h);
		_cp.add(_right);

		// Click on bar handler
		_cp.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent ce) {
				// Maps the click x, less the left arrow, to a fraction of the track between the
				// arrows and then of the view width: x 100 on a 400-pixel track with a 2000-wide
				// view gives 500. A click right of the handle subtracts the viewport width and
				// adds the margin, so the clicked spot comes to the right side of the viewport
				// rather than the left.
				int cx = RootPanel.scale(ce.getX());
				int hr = _handle.right();
				int x = cx - _h;
				int w = _cp.width() - 2 * _h;
				double rp = (double) x / w;
				long pos = (long) (_viewWidth * rp);
			
				// If click is on right hand side of handle
				if (cx > hr) {
					pos -= _viewportWidth;
					pos += SCROLL_RIGHT_MARGIN;
				}
				scrollTo(pos);
			}
		});

		_hh = new ScrollHoverHandler(this,_handle,this);
		_cp.addDragResponder(_hh);

		_left.addMouseDownHandler(new MouseDownHandler() {

			@Override
			public void onMouseDown(MouseDownEvent event) {
				// One step is taken at once; after 600 ms the timer repeats double steps every 50
				// ms until mouse up or mouse out cancels it.
				scrollLeft(1);
				_t = new Timer() {
					@Override
					public void run() {
						scrollLeft(2);
						_t.schedule(50);
					}
				};
				_t.schedule(600);
			}
		});
		_left.addMouseUpHandler(new MouseUpHandler() {
			@Override
			public void onMouseUp(MouseUpEvent event) {
				if (_t != null) {
					_t.cancel();
					_t = null;
				}
			}
		});
		_left.addMouseOutHandler(new MouseOutHandler() {
			@Override
			public void onMouseOut(MouseOutEvent event) {
				if (_t != null) {
					_t.cancel();
					_t = null;
				}
			}
		});
		// Stops arrow clicks from reaching the bar's click handler, which would otherwise also
		// jump the view.
		_left.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				event.stopPropagation();
				event.preventDefault();
			}
		});

		_right.addMouseDownHandler(new MouseDownHandler() {

			@Override
			public void onMouseDown(MouseDownEvent event) {
				scrollRight(1);
				_t = new Timer() {
					@Override
					public void run() {
						scrollRight(2);
						_t.schedule(50);
					}
				};
				_t.schedule(600);
			}
		});
		_right.addMouseUpHandler(new MouseUpHandler() {
			@Override
			public void onMouseUp(MouseUpEvent event) {
				if (_t != null) {
					_t.cancel();
					_t = null;
				}
			}
		});
		_right.addMouseOutHandler(new MouseOutHandler() {
			@Override
			public void onMouseOut(MouseOutEvent event) {
				if (_t != null) {
					_t.cancel();
					_t = null;
				}
			}
		});
		_right.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				event.stopPropagation();
				event.preventDefault();
			}
		});

		initWidget(_cp);

		// Goes through the overridden setHeight, which sizes the arrows and handle from h.
		setHeight(h);

		// Starts with an empty view, which hides the bar until real extents are set.
		setViewportWidth(0, 0);

		_scrollDelta = ScrollDefaults.scrollDelta();
	}

	public boolean barIsVisible() {
		return _cp.isVisible();
	}

	@Override
	public void addListener(ScrollBarListener l) {
		if (_ls == null) {
			_ls = new ArrayList<ScrollBarListener>(1);
		}
		_ls.add(l);
	}

	public long position() {
		return _pos;
	}

	public void setStepSize(int s) {
		_scrollDelta = s;
	}

	@Override
	public boolean setHeight(int h) {
		// The widget gets h - 1 as its height, the same value used for arrow and minimum handle
		// sizes; arrows, handle and handle size are only updated when the base class accepts the
		// new height.
		_h = h - 1;
		_dh = _h*2;
		if(!super.setHeight(_h)) {
			return false;
		}
		_left.resizeTo(_h, _h);
		_handle.setLeft(_h);
		_right.resizeTo(_h, _h);
		// Recompute the handle size for the new height
		adjustHandleSize();
		return true;
	}

	/**
	 * Returns false only when already at 0. Otherwise steps back by step size times clicks,
	 * stopping at 0, and notifies listeners with a decreasing direction: position 25 with step 20
	 * and 2 clicks goes to 0.
	 */
	public boolean scrollLeft(int clicks) {
		if (_pos == 0) {
			return false;
		}

		int delta = _scrollDelta * clicks;
		long pos;
		if (_pos > delta) {
			pos = _pos - delta;
		} else {
			pos = 0;
		}
		if (pos != _pos) {
			_pos = pos;
			setViewPosition(_pos);
			if (_ls != null) {
				for (ScrollBarListener l : _ls) {
					l.scrollTo(_pos, ScrollableView.Direction.DECREASING);
				}
			}
		}
		return true;
	}

	@Override
	public long maxScrollableRange() {
		// Largest position: view width minus viewport width plus the margin, such as 2000 - 500 +
		// 10 = 1510. It is negative when the view is narrower than the viewport less the margin.
		return _viewWidth - _viewportWidth + SCROLL_RIGHT_MARGIN;
	}

	public boolean scrollRight(int clicks) {
		// Refuses when the new position would reach the view width. Past maxScrollableRange the
		// stored position is clamped, while the handle is placed with Long.MAX_VALUE, which
		// scrollLeftForPosition caps at the end of the track.
		int delta = _scrollDelta * clicks;
		if (_pos >= (_viewWidth - delta)) {
			return false;
		}
		long pos = _pos + delta;
		long vpos = pos;
		if (pos > maxScrollableRange()) {
			pos = maxScrollableRange();
			vpos = Long.MAX_VALUE;
		}

		scrollTo(pos, vpos, delta, false);
		return true;
	}

	@Override
	public void scrollMove(long delta, boolean proportional) {
		if (!_handle.isVisible()) {
			return;
		}

		// When proportional, delta is an absolute position, as sent by a handle drag; otherwise it
		// is added to the current position. Either result is clamped to 0..maxScrollableRange.
		long pos = proportional ? delta : _pos + delta;
		long vpos = pos;
		if (pos < 0) {
			pos = 0;
			vpos = 0;
		} else if (pos > maxScrollableRange()) {
			pos = maxScrollableRange();
			vpos = Long.MAX_VALUE;
		}
		// The direction is that of the move, also when delta is a position.
		scrollTo(pos, vpos, pos - _pos, false);
	}

	private void scrollTo(long pos) {
		scrollTo(pos, pos, 0, true);
	}

	/**
	 * Places the handle from vpos, then stores pos and notifies listeners with a direction from
	 * delta; nothing happens when pos equals the current position. setViewPosition has to run
	 * before _pos is assigned, because it writes vpos into _pos.
	 */
	private void scrollTo(long pos, long vpos, long delta, boolean force) {

		// Nothing to scroll unless forced when the view is empty or fits the viewport
		if (_viewWidth == 0 || _viewWidth < _viewportWidth) {
			if(!force) {
				return;
			}
		}

		if (pos != _pos) {
			setViewPosition(vpos);
			_pos = pos;
			if (_ls != null) {
				for (ScrollBarListener l : _ls) {
					l.scrollTo(_pos, ScrollableView.Direction.forDelta(delta));
				}
			}
		}
	}

	/**
	 * Scales pos to the handle's free travel: position 755 of range 1510 with 300 pixels of travel
	 * gives 150. The result is capped at the travel, so Long.MAX_VALUE lands at the end.
	 */
	private int scrollLeftForPosition(long pos) {
		// Left offset of the handle within the track
		double left;
		if (_viewWidth == 0) {
			left = 0;
		} else if (_viewWidth < _viewportWidth) {
			left = 0;
		} else {
			left = ((double) pos / maxScrollableRange())
					* _handle.viewPortWidth();
		}
		int maxPos = _handle.viewPortWidth();
		if (left > maxPos) {
			left = maxPos;
		}
		return (int) left;
	}

	public void setViewportWidth(int viewportWidth, long viewWidth) {
		_viewportWidth = viewportWidth;
		_viewWidth = viewWidth;
		adjustHandleSize();
		// After a resize, pull the position back so the viewport stays inside the view and its
		// right margin. This never goes below 0.
		if (_pos > maxScrollableRange()) {
			long pos = maxScrollableRange();
			if (pos < 0) {
				pos = 0;
			}
			scrollTo(pos);
		}
	}

	/**
	 * When the whole view fits, snaps to 0 and hides the bar. Otherwise the handle gets the
	 * viewport's share of the track between the arrows, at least _h: viewport 500 of view 2000
	 * with _dh 28 gives 0.25 * 472 = 118, and it is then re-placed for the current position,
	 * offset by the left arrow width.
	 */
	public void adjustHandleSize() {

		if (_viewWidth <= _viewportWidth) {
			scrollTo(0);
			_cp.setVisible(false);
		} else {
			if(!_cp.isVisible()) {
				_cp.setVisible(true);
			}
			double size;
			if (_viewWidth == 0) {
				size = 0;
			} else if (_viewWidth < _viewportWidth) {
				size = _viewportWidth - _dh;
			} else {
				size = ((double) _viewportWidth / _viewWidth)
						* (_viewportWidth - _dh);
			}

			if (size < _h)
				size = _h;

			_handle.setSize((int) size);

			// Adjust handle when size of scroll width changes in order to stay
			// same position
			_handle.setLeft(scrollLeftForPosition(_pos) + _h);

		}
	}

	@Override
	public long viewPosition() {
		return _pos;
	}

	public void setViewPosition(long pos) {
		_pos = pos;
		_handle.setLeft(scrollLeftForPosition(pos) + _h);
	}

	@Override
	public long scrollPosition() {
		return _pos;
	}

	@Override
	public long scrollOffset() {
		// Equals the h last given to the constructor or setHeight, since _h is h - 1.
		return _h + 1;
	}

	@Override
	public void setViewportExtent(int viewportExtent, long viewExtent) {
		setViewportWidth(viewportExtent, viewExtent);
	}

	@Override
	public void setViewPosition(long pos, ScrollableView.Direction direction) {
		setViewPosition(pos);
		if (_ls != null) {
			for (ScrollBarListener l : _ls) {
				l.scrollTo(pos, direction);
			}
		}
	}

	@Override
	public int scrollDelta() {
		return _scrollDelta;
	}

	@Override
	public void scrollClicks(int clicks) {
		// Positive clicks scroll left towards 0, negative ones scroll right by their magnitude,
		// and 0 does nothing.
		if (clicks > 0) {
			scrollLeft(clicks);
		}
		if (clicks < 0) {
			this.scrollRight(-clicks);
		}
	}

	@Override
	public ScrollController.ScrollerType scrollerType() {
		return ScrollController.ScrollerType.HORIZONTAL;
	}

	/**
	 * The hover handler that was also registered as a drag responder on the bar panel.
	 */
	public DragResponder dragResponder() {
		return _hh;
	}

}
