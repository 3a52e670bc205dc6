package arc.gui.gwt.widget.grid;

/**
 * Told when the pointer, or a drag, moves onto or off a tile.
 */
public interface TileFocusHandler<T> {

	public void focusOn(Tile<T> tile);

	public void focusOff(Tile<T> tile);

	/**
	 * A drag hovers the tile.
	 */
	public default void dragFocusOn(Tile<T> tile) {
	}
}
