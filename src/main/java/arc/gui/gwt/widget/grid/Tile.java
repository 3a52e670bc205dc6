/*
 * Wraps an item's content widget in a panel styled as a bordered box that clips overflow, and
 * turns DOM events on that panel into calls to the handlers it was given. While its data is null,
 * the tile passes nothing on. Pointer hover tells the focus handler and, when highlighting is on,
 * asks the grid to show the hover. Adornments go in a second panel pinned to the top right; it is
 * created on first use and sits after the content, which setWidget inserts at index 0. Selected
 * and rollover looks come from the current theme's list styles.
 */
package arc.gui.gwt.widget.grid;

import arc.gui.gwt.theme.ThemeRegistry;
import arc.gui.gwt.widget.BaseWidget;

import com.google.gwt.dom.client.Style.Overflow;
import com.google.gwt.dom.client.Style.Position;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.TouchEndEvent;
import com.google.gwt.event.dom.client.TouchEndHandler;
import com.google.gwt.event.dom.client.TouchMoveEvent;
import com.google.gwt.event.dom.client.TouchMoveHandler;
import com.google.gwt.event.dom.client.TouchStartEvent;
import com.google.gwt.event.dom.client.TouchStartHandler;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.List;

/**
 * One tile of a TileGrid: a box of the set size holding an item's content widget, with adornments
 * drawn over its top right corner. The box has a 5 px margin, a 1 px border and 2 px padding, and
 * its set size includes the border and padding, so a grid cell is the tile size plus 10 plus the
 * spacing. A tile without data is a placeholder and passes on no event.
 */
public class Tile<T> extends BaseWidget {

	/**
	 * Sizes in pixels. widgetWidth and widgetHeight subtract twice BORDER plus PADDING, and MARGIN
	 * lies outside the set size.
	 */
	public static final int MARGIN = 5;
	public static final int BORDER = 1;
	public static final int PADDING = 2;

	/**
	 * Unlike the package-level handler interfaces, these nested ones receive the Tile itself
	 * rather than its data.
	 */
	public interface TileClickHandler<T> {
		public void clicked(Tile<T> tile, ClickEvent e);
	}

	public interface TileDoubleClickHandler<T> {
		public void doubleClicked(Tile<T> tile, DoubleClickEvent e);
	}

	public interface TileTapHandler<T> {
		public void tapped(Tile<T> tile);
	}

	private TileGrid<T> _grid;
	private T _data;
	private BaseWidget _w;
	private List<BaseWidget> _adorns;
	private FlowPanel _p;
	private FlowPanel _ap;
	private boolean _highlight;
	private boolean _touch;
	private TileFocusHandler<T> _fh;

	/**
	 * The handlers live only in the listener closures and are called without a null check whenever
	 * data is non-null and the event fires, so each must be non-null in that case.
	 */
	public Tile(TileGrid<T> grid, BaseWidget content, T data, TileFocusHandler<T> fh,
			final TileClickHandler<T> ch, final TileDoubleClickHandler<T> dch,
			final TileContextMenuHandler<T> mh, final TileTapHandler<T> th) {

		_grid = grid;
		_data = data;
		_fh = fh;
		_p = new FlowPanel();
		initWidget(_p);
		com.google.gwt.dom.client.Style s = getElement().getStyle();
		s.setPosition(Position.RELATIVE);
		s.setOverflow(Overflow.HIDDEN);
		s.setMargin(MARGIN, Unit.PX);
		s.setPadding(PADDING, Unit.PX);
		// A transparent border still takes up its pixel, so the box keeps the same size if a style
		// later colours it.
		s.setProperty("border", BORDER + "px solid transparent");
		// border-box makes the set size include border and padding, which is what widgetWidth and
		// widgetHeight assume.
		s.setProperty("boxSizing", "border-box");
		setWidget(content);

		addDomHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent e) {
				// Data is checked when the event arrives, not at construction, so setData can turn
				// a placeholder live or turn a live tile into a placeholder.
				if (_data != null) {
					ch.clicked(Tile.this, e);
				}
			}
		}, ClickEvent.getType());
		addDomHandler(new DoubleClickHandler() {
			@Override
			public void onDoubleClick(DoubleClickEvent e) {
				if (_data != null) {
					dch.doubleClicked(Tile.this, e);
				}
			}
		}, DoubleClickEvent.getType());
		addDomHandler(new ContextMenuHandler() {
			@Override
			public void onContextMenu(ContextMenuEvent e) {
				if (_data != null) {
					mh.show(_data, e);
				}
			}
		}, ContextMenuEvent.getType());
		addDomHandler(new TouchStartHandler() {
			@Override
			public void onTouchStart(TouchStartEvent e) {
				// A touch start marks a possible tap, any move cancels it, and the end reports a
				// tap only if the mark survived.
				_touch = true;
			}
		}, TouchStartEvent.getType());
		addDomHandler(new TouchMoveHandler() {
			@Override
			public void onTouchMove(TouchMoveEvent e) {
				_touch = false;
			}
		}, TouchMoveEvent.getType());
		addDomHandler(new TouchEndHandler() {
			@Override
			public void onTouchEnd(TouchEndEvent e) {
				if (_touch && _data != null) {
					th.tapped(Tile.this);
				}
				// The flag is reset on every touch end, so each touch starts fresh.
				_touch = false;
			}
		}, TouchEndEvent.getType());
		addMouseOverHandler(new MouseOverHandler() {
			@Override
			public void onMouseOver(MouseOverEvent e) {
				if (_data != null) {
					// The focus handler is told on every hover over a data tile; the grid's hover
					// is only asked for when highlighting is on.
					_fh.focusOn(Tile.this);
					if (_highlight) {
						_grid.hoverOn(Tile.this);
					}
				}
			}
		});
		addMouseOutHandler(new MouseOutHandler() {
			@Override
			public void onMouseOut(MouseOutEvent e) {
				if (_data != null) {
					_fh.focusOff(Tile.this);
					if (_highlight) {
						// Null clears the grid's hover when the pointer leaves.
						_grid.hoverOn(null);
					}
				}
			}
		});
	}

	/**
	 * The content width inside a tile of the given width.
	 */
	public static int widgetWidth(int tileWidth) {

		// For example, a tile 100 wide leaves 100 - 2 * (1 + 2) = 94 for its content.
		return tileWidth - 2 * (BORDER + PADDING);
	}

	public static int widgetHeight(int tileHeight) {

		return tileHeight - 2 * (BORDER + PADDING);
	}

	public T data() {

		return _data;
	}

	public void setData(T data) {

		_data = data;
	}

	public BaseWidget widget() {

		return _w;
	}

	public void setWidget(BaseWidget w) {

		// Removes the old content before inserting the new at index 0, ahead of the adornment
		// panel; null leaves the tile empty.
		if (_w != null) {
			_p.remove(_w);
		}
		_w = w;
		if (_w != null) {
			_p.insert(_w, 0);
		}
	}

	/**
	 * Replaces the adornments set before.
	 */
	public void setAdornments(List<BaseWidget> adorns) {

		// Created lazily and positioned absolutely, PADDING px from the top and right of the
		// relatively positioned tile, so it sits over the content's corner.
		if (_ap == null) {
			_ap = new FlowPanel();
			com.google.gwt.dom.client.Style s = _ap.getElement().getStyle();
			s.setPosition(Position.ABSOLUTE);
			s.setTop(PADDING, Unit.PX);
			s.setRight(PADDING, Unit.PX);
			_p.add(_ap);
		}
		// Clearing first makes each call replace the adornments rather than add to them; null
		// leaves the panel empty but in place.
		_ap.clear();
		_adorns = adorns;
		if (_adorns != null) {
			for (BaseWidget a : _adorns) {
				_ap.add(a);
			}
		}
	}

	public void setSelected(boolean selected) {

		if (selected) {
			ThemeRegistry.current().listSelect().applyTo(this);
		} else {
			ThemeRegistry.current().listSelect().revokeFrom(this);
		}
	}

	/**
	 * Whether the tile shows the hover look when the pointer is over it.
	 */
	public void setHighlight(boolean highlight) {

		_highlight = highlight;
	}

	public void hoverOn() {

		ThemeRegistry.current().listRollover().applyTo(this);
	}

	public void hoverOff() {

		ThemeRegistry.current().listRollover().revokeFrom(this);
	}

	/**
	 * Package-private so TileDropTarget can tell the focus handler when a drag hovers this tile.
	 */
	TileFocusHandler<T> focusHandler() {

		return _fh;
	}
}
