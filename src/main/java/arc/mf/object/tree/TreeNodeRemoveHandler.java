/*
 * Called with the node once a removal from a container has finished.
 */
package arc.mf.object.tree;

public interface TreeNodeRemoveHandler {

    void removed(Node n);
}
