package arc.mf.object.tree;

/**
 * Called with the node once an add to a container has finished.
 */
public interface TreeNodeAddHandler {

    void added(Node n);
}
