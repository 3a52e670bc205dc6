/*
 * Shows the items of a DataSource as a grid of fixed-size tiles in a Table inside a vertically
 * scrolling ScrollPanel, loading rows lazily as the user scrolls. A refresh creates a TableBuilder
 * that fetches the first cursor of rows. The scroll panel then calls scrollTo, which converts
 * pixels to rows and schedules a delayed TableBuildRequest to fetch only the rows not yet
 * requested. Loaded items fill table cells, and tile widgets are reused. Totals reported by the
 * data source are passed to the scroll panel's resize listeners, which size the scrollable area.
 * Selection is kept as a list of data values, and tile events reach the grid through the builder.
 */
package arc.gui.gwt.widget.grid;

import arc.gui.gwt.data.DataLoadAction;
import arc.gui.gwt.data.DataLoadHandler;
import arc.gui.gwt.data.DataSource;
import arc.gui.gwt.data.LocalDataSource;
import arc.gui.gwt.data.filter.Filter;
import arc.gui.gwt.dnd.CopyDragSource;
import arc.gui.gwt.dnd.DragAndDrop;
import arc.gui.gwt.dnd.DragResponder;
import arc.gui.gwt.dnd.DragWidget;
import arc.gui.gwt.dnd.DropHandler;
import arc.gui.gwt.dnd.DropTarget;
import arc.gui.gwt.dnd.Transferable;
import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.ContainerWidget;
import arc.gui.gwt.widget.ResizeListener;
import arc.gui.gwt.widget.event.MultiSelectConfig;
import arc.gui.gwt.widget.label.Label;
import arc.gui.gwt.widget.scroll.ScrollPanel;
import arc.gui.gwt.widget.scroll.ScrollPolicy;
import arc.gui.gwt.widget.scroll.ScrollableView;
import arc.gui.gwt.widget.table.Table;
import arc.gui.gwt.widget.table.TableCellVisitor;
import arc.gui.object.register.ObjectGUI;
import arc.gui.object.register.ObjectGUIRegistry;
import arc.gui.object.register.SystemObjectGUIRegistry;
import arc.mf.client.util.BitMask;
import arc.mf.client.util.ObjectUtil;
import arc.mf.client.util.Transform;
import arc.mf.client.util.Transformer;

import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TileGrid<T> extends ContainerWidget implements HasHandlers {

	/**
	 * Number of rows fetched per build unless setCursorSize changes it; it is also the minimum
	 * size a build range is expanded to.
	 */
	public static final int DEFAULT_CURSOR_SIZE = 10;

	/**
	 * Spacing used by the single-argument constructor; it is applied both as table cell spacing
	 * and in every size calculation.
	 */
	public static final int DEFAULT_TILE_SPACING = 4;

	private DataSource<T> _ds;

	private TileGUIFactory<T> _gf;

	/**
	 * -1 means no explicit view width. Width calculations then use width() minus the scrollbar and
	 * spacing, and refresh does nothing until a view width is set.
	 */
	private int _viewWidth;
	private int _tileWidth;
	private int _tileHeight;
	private int _tileSpacing;
	/**
	 * Derived by computeCellSize as tile size plus spacing plus 10, e.g. 100 + 4 + 10 = 114; every
	 * pixel-to-row conversion divides by these.
	 */
	private int _cellWidth;
	private int _cellHeight;
	/**
	 * Column count the current builder was created with; refreshIfChanged compares against it so a
	 * rebuild only happens when the column count changes.
	 */
	private int _lastNbTilesWide;
	/**
	 * Item count from the last load or total update; _totalSet becomes true once a non-negative
	 * count is reported, which lets build clamp its fetch range.
	 */
	private long _total;
	private boolean _totalSet;

	private Table _t;
	private ScrollPanel _sp;
	private TableBuilder _tb;
	/**
	 * At most one pending delayed build; it is aborted whenever a refresh replaces the builder.
	 */
	private TableBuildRequest<T> _tbr;
	private int _nbRowsInCursor;

	private List<ResizeListener> _rls;

	private TileClickHandler<T> _ch;
	private TileDoubleClickHandler<T> _dch;
	private TileFocusHandler<T> _fh;
	private TileGridContextMenuHandler _mh;
	private TileContextMenuHandler<T> _tmh;
	private TileSelectHandler<T> _tsh;
	private TileTapHandler<T> _th;
	private boolean _showContextMenu;
	private boolean _canSelect;
	private boolean _multiSelect;
	/**
	 * Selected data values, compared with equals. The list is null until the first selection and
	 * after clears, and tiles are found again through the builder.
	 */
	private List<T> _selected;
	private Tile<T> _focus;

	private DropHandler _dropHandler;
	private DropTarget _dropTarget;
	private boolean _tileDrop;
	private boolean _listeningForDrag;
	private boolean _highlightTilesOnHover;
	private ObjectGUIRegistry _ogr;
	private Tile _ht;

	private TileAdorner<T> _adorner;

	private TileStyler<T> _styler;

	/**
	 * Leaves the data source null, so the grid stays empty until setData is called.
	 */
	public TileGrid(TileGUIFactory<T> gf) {

		this(null, gf, DEFAULT_TILE_SPACING);
	}

	public TileGrid(DataSource<T> ds, TileGUIFactory<T> gf,
			int spacing) {

		_ds = ds;
		_gf = gf;
		_rls = null;
		_highlightTilesOnHover = true;
		_totalSet = false;
		_ht = null;

		_t = new Table();
		_tbr = null;
		// Adapter through which the scroll panel drives the grid: scroll requests become row
		// builds, and a width from the panel becomes the view width, which may trigger a refresh.
		_sp = new ScrollPanel(new ScrollableView() {

			@Override
			public void scrollTo(long x, long y, int width, int height, ScrollableView.Direction xd,
					ScrollableView.Direction yd) {

				TileGrid.this.scrollTo(x, y, width, height, xd, yd);
			}

			@Override
			public Widget widget() {

				return _t;
			}

			@Override
			public void addResizeListener(ResizeListener l) {

				TileGrid.this.addScrollResizeListener(l);
			}

			@Override
			public int height() {

				return TileGrid.this.height();
			}

			@Override
			public void removeResizeListener(ResizeListener l) {

				TileGrid.this.removeScrollResizeListener(l);
			}

			@Override
			public int width() {

				return TileGrid.this.width();
			}

			@Override
			public void setWidth(int w) {
				setViewportWidth(w);
			}

			@Override
			public void setHeight(int h) {
			}

		}, ScrollPolicy.VERTICAL);
		_sp.setViewportWidth100();
		_tileWidth = 100;
		_tileHeight = 100;
		_nbRowsInCursor = DEFAULT_CURSOR_SIZE;
		_lastNbTilesWide = 0;
		_total = 0;
		_viewWidth = -1;
		_ch = null;
		_dch = null;
		_fh = null;
		_mh = null;
		_tmh = null;
		_tsh = null;
		_th = null;
		_canSelect = true;
		_selected = null;
		_focus = null;
		_showContextMenu = false;
		_multiSelect = false;
		_dropHandler = null;
		_dropTarget = null;
		_tileDrop = false;
		_ogr = SystemObjectGUIRegistry.get();

		// Must run after the tile size fields are set, because it recomputes the cell size from
		// them.
		setTileSpacing(spacing);
		initWidget(_sp);
		// A menu over the grid outside any tile goes to the grid's own handler.
		_sp.addDomHandler(new ContextMenuHandler() {

			@Override
			public void onContextMenu(ContextMenuEvent event) {

				// A null cell means the menu was raised on empty grid space; menus over tiles go
				// through the builder to showMenu instead.
				if (_showContextMenu && (_mh != null)
						&& (_t.cellForEvent(Event.as(event.getNativeEvent())) == null)) {
					_mh.show(event);
				}
			}
		}, ContextMenuEvent.getType());
	}

	public boolean multiSelect() {

		return _multiSelect;
	}

	public void setMultiSelect(boolean enabled) {

		_multiSelect = enabled;
	}

	/**
	 * Makes drags start from anywhere in the scroll panel. Only a press over a tile holding data
	 * produces a payload.
	 */
	public void enableTileDrag() {

		DragAndDrop.makeDraggable(new CopyDragSource() {

			@Override
			public Transferable transferable(Event e) {

				Table.Cell cell = _t.cellForEvent(e);
				if (cell == null) {
					return null;
				}
				@SuppressWarnings("unchecked")
				Tile<T> t = (Tile<T>) cell.widget();
				T data = t.data();
				if (data == null) {
					return null;
				}
				// Dragging an unselected tile selects it first; with the multi-select modifier it
				// is added to the selection, otherwise it replaces the selection.
				if (!TileGrid.this.isSelected(data)) {
					TileGrid.this.select(t, MultiSelectConfig.multiSelect(e));
				}
				Object o = objectFor(data);
				if (o == null) {
					return null;
				}
				DragWidget tw = null;
				ObjectGUI og = objectGUI(o);
				if (og != null) {
					tw = og.dragWidget(o);
				}
				// Falls back to a label with the registry's id text, or with "data" when no GUI is
				// registered for the object.
				if (tw == null) {
					String id = og == null ? "data" : og.idToString(o);
					tw = new DragWidget(new Label(id));
				}
				List<T> selected = TileGrid.this.selections();
				// With no selection list, for example when selection is disabled, only the dragged
				// tile's object is carried. Otherwise every selected value is mapped through
				// objectFor.
				if (selected == null) {
					return new Transferable(tw, o);
				}
				List<Object> sos = Transform.transform(selected, new Transformer<T, Object>() {

					@Override
					protected Object doTransform(T data) throws Throwable {

						return objectFor(data);
					}

				});
				return new Transferable(tw, sos);
			}

			@Override
			public Widget widget() {

				return _sp;
			}

			@Override
			public HandlerRegistration addMouseDownHandler(MouseDownHandler handler) {

				return _sp.addMouseDownHandler(handler);
			}

			public void fireEvent(GwtEvent<?> event) {

				_sp.fireEvent(event);
			}

			@Override
			public HandlerRegistration addMouseMoveHandler(MouseMoveHandler handler) {

				return _sp.addMouseMoveHandler(handler);
			}

			@Override
			public HandlerRegistration addMouseUpHandler(MouseUpHandler handler) {

				return _sp.addMouseUpHandler(handler);
			}

			@Override
			public boolean isDragDown(MouseDownEvent event) {

				return true;
			}

			@Override
			public boolean willBeDropped() {

				return true;
			}
		});
	}

	/**
	 * A second call does nothing until disableDropTarget. With tileDrop, a tile whose object has a
	 * registered drop handler responds itself; everywhere else the grid's setDropHandler handler
	 * is used.
	 */
	public void enableDropTarget(boolean tileDrop) {

		if (_dropTarget != null) {
			// enabled already
			return;
		}
		// Drag listening is registered only once per grid and is not undone by disableDropTarget,
		// so re-enabling does not register it twice.
		if (!_listeningForDrag) {
			_sp.listenForDragOn(this);
			_listeningForDrag = true;
		}
		_tileDrop = tileDrop;
		_dropTarget = new DropTarget() {

			@Override
			public BaseWidget widget() {

				return _sp;
			}

			@Override
			public DragResponder dragResponderAt(int x, int y, EventTarget target) {

				if (!_tileDrop) {
					return this;
				}
				Table.Cell cell = _t.cellForTarget(target);
				if (cell != null) {
					// The target is over a tile. If the tile's object has a drop
					// handler, respond with that tile.
					@SuppressWarnings("unchecked")
					Tile<T> t = (Tile<T>) cell.widget();
					T data = t.data();
					if (data != null) {
						Object o = objectFor(data);
						if (o != null) {
							ObjectGUI og = objectGUI(o);
							if (og != null) {
								DropHandler dh = og.dropHandler(o);
								if (dh != null) {
									@SuppressWarnings("rawtypes")
									BaseWidget bw = (BaseWidget) cell.widget();
									return new TileDropTarget<T>(t, bw, dh);
								}
							}
						}
					}
				}
				return this;
			}

			@Override
			public DropHandler dropHandler() {

				return _dropHandler;
			}
		};
		addDropTarget(_dropTarget);
	}

	public void setObjectRegistry(ObjectGUIRegistry ogr) {

		_ogr = ogr;
	}

	private ObjectGUI objectGUI(Object o) {

		if (_ogr != null) {
			ObjectGUI og = _ogr.guiFor(o);
			if (og != null) {
				return og;
			}
		}
		return null;
	}

	/**
	 * Also forgets the grid-level drop handler, so setDropHandler must be called again after
	 * re-enabling.
	 */
	public void disableDropTarget() {

		if (_dropTarget == null) {
			// not enabled
			return;
		}
		DragAndDrop.deregisterDropTarget(_dropTarget);
		_dropTarget = null;
		_dropHandler = null;
	}

	public void setCanSelect(boolean select) {

		_canSelect = select;
	}

	public void setDropHandler(DropHandler dh) {

		_dropHandler = dh;
	}

	public void setCursorSize(int size) {

		_nbRowsInCursor = size;
	}

	private long viewWidth() {

		if (_viewWidth == -1) {
			return width();
		}
		return _viewWidth;
	}

	/**
	 * Only derives the view width while it is still -1. The first successful call sets it, after
	 * which later width changes leave it alone.
	 */
	@Override
	public boolean setWidth(int px) {

		if (super.setWidth(px)) {
			if (_viewWidth == -1) {
				// view width has not been set explicitly
				setViewportWidth(px - ScrollPanel.SCROLLBAR_WIDTH - _tileSpacing);
			}
			return true;
		} else {
			return false;
		}
	}

	private void setViewportWidth(int w) {

		_viewWidth = w;
		refreshIfChanged(true);
	}

	/**
	 * Rows times cell height plus one spacing, e.g. 25 items at 4 wide gives 7 rows, so 7 * 114 +
	 * 4 = 802.
	 */
	public long viewHeight() {

		if (_total <= 0) {
			return 0;
		}
		long nbRows = totalNumberOfRows();
		long h = (nbRows * _cellHeight) + _tileSpacing;
		return (int) h;
	}

	/**
	 * Ceiling division: 25 items at 4 wide gives 6 full rows plus 1 remainder, so 7.
	 */
	private long totalNumberOfRows() {

		int nbTilesWide = nbTilesWide();
		long nbRows = _total / nbTilesWide;
		if ((_total % nbTilesWide) > 0) {
			nbRows++;
		}
		return nbRows;
	}

	public void setTileSpacing(int s) {

		_t.setCellSpacing(s);
		_tileSpacing = s;
		computeCellSize();
	}

	public int tileWidth() {

		return _tileWidth;
	}

	public int tileHeight() {

		return _tileHeight;
	}

	public void setTileSize(int size) {

		setTileSize(size, size);
	}

	public void setTileSize(int width, int height) {

		setTileSize(width, height, true);
	}

	/**
	 * Pass refresh=false to change size without rebuilding; the new size then only takes effect at
	 * the next refresh.
	 */
	public void setTileSize(int width, int height, boolean refresh) {

		_tileWidth = width;
		_tileHeight = height;
		computeCellSize();
		if (refresh) {
			refreshIfChanged(false);
		}
	}

	public void setHighlightTilesOnHover(boolean highlight) {

		_highlightTilesOnHover = highlight;
	}

	public void setTileClickHandler(TileClickHandler<T> ch) {

		_ch = ch;
	}

	public void setTileDoubleClickHandler(TileDoubleClickHandler<T> dch) {

		_dch = dch;
	}

	public void setTileFocusHandler(TileFocusHandler<T> fh) {

		_fh = fh;
	}

	public void setTileSelectHandler(TileSelectHandler<T> tsh) {

		_tsh = tsh;
	}

	public void setContextMenuHandler(TileGridContextMenuHandler mh) {

		_mh = mh;
		_showContextMenu = true;
	}

	public void setTileContextMenuHandler(TileContextMenuHandler<T> mh) {

		_tmh = mh;
		_showContextMenu = true;
	}

	public void setShowContextMenu(boolean show) {

		_showContextMenu = show;
	}

	public int widthForNbColumns(int nb) {

		// Inverse of the width calculation in nbTilesWide, e.g. 3 columns of 114 gives 342 plus
		// scrollbar plus spacing.
		return _cellWidth * nb + ScrollPanel.SCROLLBAR_WIDTH + _tileSpacing;
	}

	public int heightForNbCells(int nb) {

		return _cellHeight * nb;
	}

	private void computeCellSize() {

		_cellWidth = _tileWidth + _tileSpacing + 10;
		_cellHeight = _tileHeight + _tileSpacing + 10;
	}

	/**
	 * With an explicit view width of 500 and a cell width of 114, this gives 500 / 114 = 4
	 * columns. The result is never below 1.
	 */
	private int nbTilesWide() {

		int width = _viewWidth == -1 ? width() : _viewWidth;
		if (width <= 0) {
			return 1;
		}
		if (_viewWidth == -1) {
			// view width is calculated
			// no scrollbar but including padding for scrollbar, leaving 14 px
			// to the right. We also have the tile spacing to consider as well.
			width = width - ScrollPanel.SCROLLBAR_WIDTH - _tileSpacing;
		}
		int nbTilesWide = width / _cellWidth;
		if (nbTilesWide == 0) {
			// narrower than a cell: always show at least one tile
			nbTilesWide = 1;
		}
		return nbTilesWide;
	}

	/**
	 * Besides emptying the table, resets the scroll position, drops the selection without
	 * notifying, and reports a size of zero to listeners.
	 */
	public void clear() {

		clearNoNotify();
		_sp.resetToOrigin();
		_selected = null;
		notifyOfResize(-1);
	}

	private void clearNoNotify() {

		_t.clear();
		_total = 0;
		_totalSet = false;
	}

	/**
	 * force is true when the viewport width changes. Tile-size changes rebuild only if _total is
	 * not -1.
	 */
	private void refreshIfChanged(boolean force) {

		int ntw = nbTilesWide();
		if (ntw != _lastNbTilesWide) {
			_lastNbTilesWide = ntw;
			if (force || (_total != -1)) {
				refresh();
			}
		}
	}

	/**
	 * Once a view width is known, records the current column count first, so a later width change
	 * that yields the same count does not trigger a second rebuild.
	 */
	public void setData(List<T> data) {

		// The list is wrapped as a local data source.
		_ds = new LocalDataSource<T>(data);

		int ntw = nbTilesWide();
		if ((_viewWidth != -1) && (ntw != _lastNbTilesWide)) {
			_lastNbTilesWide = ntw;
		}
		refresh();
	}

	public void refresh() {

		refresh(null, false);
	}

	public void refresh(boolean preservePosition) {

		refresh(null, preservePosition);
	}

	/**
	 * Needs a view width, because the new builder takes its column count from _lastNbTilesWide.
	 */
	public void refresh(Filter f, boolean preservePosition) {

		if (_viewWidth == -1) {
			// view width has not been set yet...
			return;
		}
		int start = 0;
		if (preservePosition) {
			// The viewport top is negative when scrolled down, so e.g. top -342 with cell height
			// 114 restarts the build at row 3.
			clearNoNotify(); // leave x,y position the same.
			int offset = -_sp.viewportTop();
			start = offset / _cellHeight;
		} else {
			clear();
		}
		if (_ds == null) {
			return;
		}
		// Inclusive row range of one cursor, e.g. start 3 with cursor 10 builds rows 3 to 12.
		int end = (start + _nbRowsInCursor) - 1;
		// A pending delayed build belongs to the builder being replaced.
		if (_tbr != null) {
			_tbr.abort();
			_tbr = null;
		}
		// A new builder starts with an empty row mask, so all rows are fetched again into the
		// cleared table.
		_tb = new TableBuilder(_ds, f, _t, _tileWidth, _tileHeight, _lastNbTilesWide, _gf, _nbRowsInCursor);
		_tb.build(start, end, ScrollableView.Direction.INCREASING);
	}

	/**
	 * Listeners come from the scroll panel through the ScrollableView adapter and receive the
	 * sizes computed in notifyOfResize.
	 */
	private void addScrollResizeListener(ResizeListener l) {

		if (_rls == null) {
			_rls = new Vector<ResizeListener>(2);
		}
		_rls.add(l);
	}

	private void removeScrollResizeListener(ResizeListener l) {

		if (_rls == null) {
			return;
		}
		_rls.remove(l);
	}

	public boolean isSelected(T t) {

		if (_selected == null) {
			return false;
		} else {
			return _selected.contains(t);
		}
	}

	public List<T> selections() {

		return _selected;
	}

	/**
	 * Looks up each selected value in the current table; the builder must exist.
	 */
	public List<Tile<T>> selectedTiles() {

		return Transform.transform(_selected, new Transformer<T, Tile<T>>() {

			@Override
			protected Tile<T> doTransform(T d) throws Throwable {

				return _tb.tileFor(d);
			}

		});
	}

	/**
	 * Example with spacing 4 and cell height 114: y=300 and height 400 give top 296, so row 2, and
	 * bottom 700, so 6 rows plus 16 px, rounded up to 7. The bottom is then clamped to the total
	 * row count.
	 */
	private void scrollTo(long x, long y, int width, int height, ScrollableView.Direction xd,
			ScrollableView.Direction yd) {

		if (_tb == null) {
			return;
		}
		long top = y - _tileSpacing;
		long bottom = y + height;
		int topRow = (int) (top / _cellHeight);
		if (topRow < 0) {
			topRow = 0;
		}
		// round up to include a partially visible bottom row
		int bottomRow = (int) (bottom / _cellHeight);
		if ((bottom % _cellHeight) > 0) {
			bottomRow++;
		}
		long totalRows = totalNumberOfRows();
		if (bottomRow > totalRows) {
			bottomRow = (int) totalRows;
		}
		// The viewport moves at once, while rows are built 200 ms later, so fast scrolling does
		// not fetch every intermediate range.
		_sp.setViewport(0, -(int) y);
		if (_tbr != null) {
			if (_tbr.aborted()) {
				_tbr = null;
			} else {
				// test overlap
				if (!_tbr.overlaps(topRow, bottomRow)) {
					_tbr.abort();
					_tbr = null;
				}
			}
		}
		if (_tbr == null) {
			_tbr = new TableBuildRequest<T>(_tb, topRow, bottomRow, yd);
			_tbr.schedule(200);
		}
	}

	/**
	 * clear passes -1, which is reported as zero width and height and does not mark the total as
	 * set. A total equal to the current one is not reported again.
	 */
	private void notifyOfResize(long total) {

		if (_rls == null) {
			return;
		}
		if (total == _total) {
			return;
		}
		if (total < 0) {
			total = 0;
		} else {
			_totalSet = true;
		}
		_total = total;
		long w, h;
		if (_total <= 0) {
			w = 0;
			h = 0;
		} else {
			w = viewWidth();
			h = viewHeight();
		}
		for (ResizeListener l : _rls) {
			l.resized(w, h);
		}
	}

	/**
	 * One builder per refresh. It records which rows have been requested and is the event handler
	 * of every tile it creates, forwarding events to the grid.
	 */
	private class TableBuilder implements TileFocusHandler<T>, Tile.TileClickHandler<T>,
			Tile.TileDoubleClickHandler<T>, TileContextMenuHandler<T>, Tile.TileTapHandler<T> {

		private DataSource<T> _ds;

		private Filter _f;

		private Table _t;

		private int _nbCols;

		private BitMask _rows;

		private int _tileWidth;
		private int _tileHeight;

		private TileGUIFactory<T> _gf;

		private int _minFetchSize;

		public TableBuilder(DataSource<T> ds, Filter f, Table t, int tileWidth, int tileHeight, int nbCols,
				TileGUIFactory<T> gf, int minFetchSize) {

			_ds = ds;
			_f = f;
			_t = t;
			_nbCols = nbCols;
			_rows = new BitMask(100);
			_tileWidth = tileWidth;
			_tileHeight = tileHeight;
			_gf = gf;
			_minFetchSize = minFetchSize;
		}

		/**
		 * Trims rows already requested from both ends, then grows the range to at least
		 * _minFetchSize rows, expanding first in the scroll direction. For example, rows 5..6 with
		 * a minimum of 10 going DECREASING become 0..6 (start stops at 0) and then 0..9.
		 */
		public void build(int start, int end, ScrollableView.Direction yd) {

			// bump up start past rows that already exist
			for (; start < end && _rows.isSet(start); start++) {
			}

			// bring down end if it already exists
			for (; end >= start && _rows.isSet(end); end--) {
			}

			if (end < start) {
				// already exists
				return;
			}

			if (yd.equals(ScrollableView.Direction.DECREASING)) {
				start = expandStartRange(start, end);
				end = expandEndRange(start, end);
			} else {
				end = expandEndRange(start, end);
				start = expandStartRange(start, end);
			}
			// Rows are marked before the load returns, so overlapping builds do not fetch them
			// again.
			_rows.setRange(start, end);
			// Row range to item range, e.g. rows 3..12 with 4 columns fetch items 12 up to 52
			// exclusive, clamped to the known total.
			long startPos = start * _nbCols;
			long endPos = (end + 1) * _nbCols; // exclusive range
			if (_totalSet && (endPos > _total)) {
				endPos = _total;
			}
			_ds.load(_f, startPos, endPos, new DataLoadHandler<T>() {

				@Override
				public void loaded(long start, long end, long total, List<T> entries,
						DataLoadAction action) {

					// A later refresh has replaced this builder, and its table, since the load.
					if (_tb != TableBuilder.this) {
						return;
					}
					setVisibleData(start, end, total, entries, action);
				}

				@Override
				public void updateTotal(long total) {

					notifyOfResize(total);
				}

			});
		}

		/**
		 * Linear scan of all cells, matching data with equals; placeholder tiles without data are
		 * skipped.
		 */
		private class FindTileVisitor implements TableCellVisitor {

			private T _data;
			private Tile<T> _tile;

			public FindTileVisitor(T data) {

				_data = data;
				_tile = null;
			}

			public Tile<T> tile() {

				return _tile;
			}

			@SuppressWarnings("unchecked")
			@Override
			public boolean visit(int r, int c, Table.Row row, Table.Cell cell) {

				Tile<T> t = (Tile<T>) cell.widget();
				T data = t.data();
				if (data == null) {
					return true;
				}
				if (data.equals(_data)) {
					// found
					_tile = t;
					return false; // stop visiting
				}
				return true; // keep looking
			}

		}

		/**
		 * Locates the tile holding the given data.
		 *
		 * @param data the data to look for
		 * @return the tile, or null if none holds the data
		 */
		public Tile<T> tileFor(T data) {

			TableBuilder.FindTileVisitor ftv = new FindTileVisitor(data);
			_t.visit(ftv);
			return ftv.tile();
		}

		private int expandStartRange(int start, int end) {

			if (start == 0) {
				return start;
			}
			// Decrements inside the condition; stops when the range is large enough, the row
			// before it is already requested, or start reaches 0.
			while (((((end - start) + 1) < _minFetchSize) && !_rows.isSet(start - 1) && (--start != 0))) {
				// do nothing
			}
			return start;
		}

		private int expandEndRange(int start, int end) {

			while (((((end - start) + 1) < _minFetchSize) && !_rows.isSet(end + 1))) {
				end++;
			}
			return end;
		}

		/**
		 * Creates any missing rows before a loaded batch as placeholder tiles without data, so the
		 * batch lands at its row index.
		 */
		private void padTo(int to) {

			while (_t.rowCount() < to) {
				Table.Row r = _t.addRow();
				for (int i = 0; i < _nbCols; i++) {
					// fill the gap with empty tiles
					r.addCell(createPlaceHolderTile());
				}
			}
		}

		/**
		 * Every load clears the whole selection, notifying deselection, and reselects only those
		 * previously selected values that appear in this batch.
		 */
		private void setVisibleData(long start, long end, long total, List<T> es,
				DataLoadAction action) {

			List<T> selected = _selected;
			if (_selected != null) {
				notifyDeselectAll();
				for (T td : _selected) {
					Tile<T> st = tileFor(td);
					if (st != null) {
						st.setSelected(false);
					}
				}
				_selected = null;
			}

			if ((es == null) || es.isEmpty()) {
				return;
			}
			// build always fetches from a row boundary (row * columns), so filling starts at
			// column 0.
			int startRow = (int) (start / _nbCols);
			padTo(startRow);
			Table.Row row = null;
			int r = startRow;
			int c = 0;
			Table.Cell cell;
			for (T e : es) {
				if (row == null) {
					if (_t.rowCount() <= r) {
						row = _t.addRow();
					} else {
						row = _t.row(r);
					}
				}

				if (row.cellCount() <= c) {
					cell = row.addCell();
				} else {
					cell = row.cell(c);
				}

				Tile<T> t;
				// Cells that already hold a tile, placeholders included, keep the tile and only
				// get new content.
				if (cell.widget() == null) {
					t = createTile(createTileContent(e));
					cell.setWidget(t);
				} else {
					// reuse
					@SuppressWarnings("unchecked")
					Tile<T> reuse = (Tile<T>) cell.widget();
					reuse.setWidget(createTileContent(e));
					t = reuse;
				}

				t.setData(e);
				if (_adorner != null) {
					List<BaseWidget> adorns = _adorner.adornments(e);
					if (adorns != null) {
						t.setAdornments(adorns);
					}
				}
				if (_styler != null) {
					_styler.styleTile(t);
				}
				if ((selected != null) && selected.contains(e)) {
					select(t, true);
				}
				c++;
				if (c == _nbCols) {
					// next row
					row = null;
					c = 0;
					r++;
				}
			}
			// The reported total is at least the items seen so far, e.g. start 40 with 12 entries
			// and total 0 reports 52.
			long ptotal = start + es.size();
			if (total > ptotal) {
				ptotal = total;
			}
			notifyOfResize(ptotal);
		}

		private Widget createPlaceHolderTile() {

			return createTile(null);
		}

		/**
		 * The builder is passed as every tile handler, so tile events reach the grid through the
		 * forwarding methods below.
		 */
		private Tile<T> createTile(BaseWidget w) {

			Tile<T> t = new Tile<T>(TileGrid.this, w, null, this, this, this, this, this);
			t.setHighlight(_highlightTilesOnHover);
			t.setWidth(_tileWidth);
			t.setHeight(_tileHeight);
			return t;
		}

		private BaseWidget createTileContent(T e) {

			// Content is sized to the inner area Tile computes from the tile size.
			return _gf.tile(Tile.widgetWidth(_tileWidth), Tile.widgetHeight(_tileHeight), e);
		}

		@Override
		public void focusOff(Tile<T> tile) {

			TileGrid.this.focusOff(tile);
		}

		@Override
		public void focusOn(Tile<T> tile) {

			TileGrid.this.focusOn(tile);
		}

		@Override
		public void show(T t, ContextMenuEvent event) {

			TileGrid.this.showMenu(t, event);
		}

		@Override
		public void clicked(Tile<T> tile, ClickEvent event) {

			TileGrid.this.clicked(tile, event);
		}

		@Override
		public void doubleClicked(Tile<T> tile, DoubleClickEvent event) {

			TileGrid.this.doubleClicked(tile, event);
		}

		@Override
		public void dragFocusOn(Tile<T> tile) {

			TileGrid.this.dragFocusOn(tile.widget(), tile.data());
		}

		@Override
		public void tapped(Tile<T> tile) {

			TileGrid.this.tapped(tile);
		}
	}

	/**
	 * One-shot timer carrying a row range for a builder. Once run or aborted, it is treated as
	 * finished by scrollTo.
	 */
	private class TableBuildRequest<T> extends Timer {

		private TableBuilder _tb;

		private int _start;
		private int _end;
		private ScrollableView.Direction _d;

		private boolean _aborted;

		public TableBuildRequest(TableBuilder tb, int start, int end, ScrollableView.Direction d) {

			_tb = tb;
			_start = start;
			_end = end;
			_d = d;
		}

		/**
		 * True only when this request's range lies within the given one, e.g. pending 3..8 against
		 * 2..9 is true, against 4..9 false.
		 */
		public boolean overlaps(int start, int end) {

			if ((_start >= start) && (_end <= end)) {
				return true;
			}
			else {
				return false;
			}
		}

		public boolean aborted() {

			return _aborted;
		}

		@Override
		public void run() {

			if (_aborted) {
				return;
			}
			// Marked aborted before building, so a scroll during the build schedules a new request
			// instead of reusing this one.
			abort();
			_tb.build(_start, _end, _d);
		}

		public void abort() {

			if (_aborted) {
				// already aborted!
				return;
			}
			_aborted = true;
			super.cancel();
		}
	}

	/**
	 * The click handler runs first, then selection. With multi-select on, the modifier recognised
	 * by MultiSelectConfig toggles; otherwise the tile replaces the selection.
	 */
	private void clicked(Tile<T> t, ClickEvent event) {

		if (_ch != null) {
			_ch.clicked(t.data(), event);
			_focus = null;
		}
		if (multiSelect() && MultiSelectConfig.multiSelect(event.getNativeEvent())) {
			toggleSelect(t);
		} else {
			select(t, false);
		}
	}

	private void doubleClicked(Tile<T> t, DoubleClickEvent event) {

		if (_dch != null) {
			_dch.doubleClicked(t.data(), event);
			_focus = null;
		}
		if (multiSelect() && MultiSelectConfig.multiSelect(event.getNativeEvent())) {
			toggleSelect(t);
		} else {
			select(t, false);
		}
	}

	private void tapped(Tile<T> t) {

		if (_th != null) {
			_th.tapped(t.data());
			_focus = null;
		}
	}

	/**
	 * Does nothing when selection is disabled. In replace mode, every other selected value whose
	 * tile is currently built is deselected with notification. If the tile was already selected,
	 * it stays the only selection without a second notification.
	 */
	private void select(Tile<T> t, boolean add) {

		if (!_canSelect) {
			return;
		}
		if (_selected == null) {
			if (_multiSelect) {
				_selected = new ArrayList<T>(8);
			} else {
				_selected = new ArrayList<T>(1);
			}
		}

		T data = t.data();
		if (!_multiSelect || !add) {
			// multiselect off or shift not pressed
			T selected = null;
			for (T td : _selected) {
				Tile<T> st = _tb.tileFor(td);
				if (st != null) {
					if (ObjectUtil.equals(st.data(), data)) {
						selected = st.data();
					} else {
						st.setSelected(false);
						if (_tsh != null) {
							_tsh.deselected(st.data());
						}
					}
				}
			}
			// Selected values without a built tile are dropped here without a deselect
			// notification.
			_selected.clear();
			if (selected != null) {
				_selected.add(selected);
				return;
			}
		}
		// Adding a value already selected changes nothing, so no duplicate and no second
		// notification.
		if (_selected.contains(data)) {
			return;
		}
		_selected.add(data);
		t.setSelected(true);
		if (_tsh != null) {
			_tsh.selected(data);
		}
	}

	/**
	 * Notifies only if the value was in the list, but always clears the tile's selected look.
	 */
	private void deselect(Tile<T> t) {

		if (_selected == null) {
			return;
		}
		T data = t.data();
		if (_selected.remove(data)) {
			if (_tsh != null) {
				_tsh.deselected(data);
			}
		}
		t.setSelected(false);
	}

	private void notifyDeselectAll() {

		if (_selected == null) {
			return;
		}
		if (_tsh == null) {
			return;
		}
		for (T t : _selected) {
			_tsh.deselected(t);
		}
	}

	private void toggleSelect(Tile<T> t) {

		if (isSelected(t.data())) {
			/*
			 * tile is selected - deselect it
			 */
			deselect(t);
		} else {
			/*
			 * tile is not selected yet.
			 */
			select(t, true);
		}
	}

	private void focusOn(Tile<T> t) {

		if (_fh != null) {
			_fh.focusOn(t);
			_focus = t;
		}
	}

	/**
	 * Notifies only after focusOn has recorded a focus. _focus is reset only by click,
	 * double-click and tap handlers.
	 */
	private void focusOff(Tile<T> t) {

		if (_fh != null) {
			if (_focus != null) {
				_fh.focusOff(t);
			}
		}
	}

	private void showMenu(T t, ContextMenuEvent event) {

		if (!_showContextMenu) {
			return;
		}
		if (_tmh != null) {
			_tmh.show(t, event);
		}
	}

	/**
	 * The previously hovered tile is switched off first; passing null just clears hover.
	 */
	protected void hoverOn(Tile t) {

		if (_ht != null) {
			_ht.hoverOff();
		}
		_ht = t;
		if (_ht != null) {
			_ht.hoverOn();
		}
		_ht = t;
	}

	/**
	 * Clears the look of built tiles first, then notifies deselection of every value, then drops
	 * the list.
	 */
	public void clearSelections() {

		if (_selected == null) {
			return;
		}
		for (T td : _selected) {
			@SuppressWarnings("rawtypes")
			Tile t = _tb.tileFor(td);
			if (t != null) {
				t.setSelected(false);
			}
		}
		notifyDeselectAll();
		_selected = null;
	}

	/**
	 * Subclasses can map data to another object; that object is used for registry lookup and as
	 * the drag payload.
	 */
	protected Object objectFor(T data) {

		return data;
	}

	/**
	 * Called when a tile reports drag focus; does nothing unless overridden.
	 */
	protected void dragFocusOn(BaseWidget w, T data) {

	}

	public void setAdorner(TileAdorner<T> a) {

		_adorner = a;
	}

	public void setStyler(TileStyler<T> s) {

		_styler = s;
	}

	/**
	 * Requires a builder, i.e. a refresh that ran with a view width set.
	 */
	public Tile<T> tileFor(T d) {

		return _tb.tileFor(d);
	}

	public void setTileTapHandler(TileTapHandler<T> th) {

		_th = th;
	}
}
