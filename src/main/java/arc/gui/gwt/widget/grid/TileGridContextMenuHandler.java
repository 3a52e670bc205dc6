package arc.gui.gwt.widget.grid;

import com.google.gwt.event.dom.client.ContextMenuEvent;

/**
 * Shows a menu for the grid itself, outside any tile.
 */
public interface TileGridContextMenuHandler {

	public void show(ContextMenuEvent event);
}
