/*
 * Told of a double click on a tile, given its item data.
 */
package arc.gui.gwt.widget.grid;

import com.google.gwt.event.dom.client.DoubleClickEvent;

public interface TileDoubleClickHandler<T> {

	public void doubleClicked(T data, DoubleClickEvent event);
}
