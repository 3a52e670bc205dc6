package arc.gui.gwt.object;

import arc.mf.object.tree.Node;

/**
 * Told of what happens to the objects of an ObjectNavigator's nodes.
 */
public interface ObjectNavigatorSelectionHandler {

    void addedObject(Node parent, Object o, boolean isRoot);

    void clickedObject(Node parent, Object o, boolean isRoot);

    void selectedObject(Node parent, Object o, boolean isRoot);

    void deselectedObject(Node parent, Object o);
}
