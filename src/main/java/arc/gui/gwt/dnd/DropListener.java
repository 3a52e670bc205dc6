/*
 * Receives the DropCheck that results from a drop.
 */
package arc.gui.gwt.dnd;

public interface DropListener {

    void dropped(DropCheck result);
}
