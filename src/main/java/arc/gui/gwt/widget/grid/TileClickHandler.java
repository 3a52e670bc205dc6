/*
 * Told of a click on a tile, given the tile's item data.
 */
package arc.gui.gwt.widget.grid;

import com.google.gwt.event.dom.client.ClickEvent;

public interface TileClickHandler<T> {

	public void clicked(T data, ClickEvent event);
}
