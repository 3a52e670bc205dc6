package arc.gui.gwt.widget.grid;

import arc.gui.gwt.widget.BaseWidget;

/**
 * Makes the content widget of an item, sized width x height.
 */
public interface TileGUIFactory<T> {

	public BaseWidget tile(int width, int height, T data);
}
