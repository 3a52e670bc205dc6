/*
 * Told when a tree node's adornments change, and given that node.
 */
package arc.gui.gwt.widget.tree;

import arc.mf.object.tree.Node;

public interface AdornmentChangeListener {

    public void changeInAdornments(Node n);
}
