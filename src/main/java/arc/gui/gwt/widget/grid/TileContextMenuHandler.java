package arc.gui.gwt.widget.grid;

import com.google.gwt.event.dom.client.ContextMenuEvent;

/**
 * Shows a menu for a tile's item. The handler decides whether to cancel the browser's own menu.
 */
public interface TileContextMenuHandler<T> {

	public void show(T data, ContextMenuEvent event);
}
