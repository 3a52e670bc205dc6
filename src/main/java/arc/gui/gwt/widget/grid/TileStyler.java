package arc.gui.gwt.widget.grid;

/**
 * Styles a tile when it is given its item, for example after the item's state.
 */
public interface TileStyler<T> {

	public void styleTile(Tile<T> tile);
}
