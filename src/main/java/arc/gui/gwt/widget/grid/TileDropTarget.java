package arc.gui.gwt.widget.grid;

import arc.gui.gwt.dnd.DragResponder;
import arc.gui.gwt.dnd.DropHandler;
import arc.gui.gwt.dnd.DropTarget;
import arc.gui.gwt.widget.BaseWidget;

import com.google.gwt.dom.client.EventTarget;

/**
 * A tile that takes drops with its own handler. While a drag hovers, the tile shows its hover look
 * and its focus handler is told.
 */
public class TileDropTarget<T> implements DropTarget {

	private Tile<T> _tile;
	private BaseWidget _w;
	private DropHandler _dh;

	public TileDropTarget(Tile<T> tile, BaseWidget widget, DropHandler dh) {

		_tile = tile;
		_w = widget;
		_dh = dh;
	}

	@Override
	public BaseWidget widget() {

		return _w;
	}

	@Override
	public DragResponder dragResponderAt(int x, int y, EventTarget t) {

		return this;
	}

	@Override
	public DropHandler dropHandler() {

		return _dh;
	}

	@Override
	public void dragOver(BaseWidget w, int x, int y) {

		_tile.hoverOn();
		_tile.focusHandler().dragFocusOn(_tile);
	}

	@Override
	public void dragExit(BaseWidget w) {

		_tile.hoverOff();
	}
}
