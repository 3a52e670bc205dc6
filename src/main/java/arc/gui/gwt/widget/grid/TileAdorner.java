package arc.gui.gwt.widget.grid;

import arc.gui.gwt.widget.BaseWidget;

import java.util.List;

/**
 * Small widgets drawn over an item's tile; null means none.
 */
public interface TileAdorner<T> {

	public List<BaseWidget> adornments(T data);
}
