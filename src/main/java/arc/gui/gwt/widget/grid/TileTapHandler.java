package arc.gui.gwt.widget.grid;

/**
 * Told of a touch tap on a tile.
 */
public interface TileTapHandler<T> {

	public void tapped(T data);
}
