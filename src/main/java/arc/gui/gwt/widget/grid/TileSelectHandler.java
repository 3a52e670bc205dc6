/*
 * Told when an item becomes selected or stops being selected.
 */
package arc.gui.gwt.widget.grid;

public interface TileSelectHandler<T> {

	public void selected(T data);

	public void deselected(T data);
}
