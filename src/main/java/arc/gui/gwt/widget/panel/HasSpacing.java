/*
 * Lets a panel be given the space to keep between its children.
 */
package arc.gui.gwt.widget.panel;

public interface HasSpacing {

    void setSpacing(int s);
}
