package arc.mf.object.tree;

/**
 * Receives additions, removals and changes reported for subscribed nodes.
 */
public interface NodeListener {

    void added(Node parent, Node n, int idx);

    void removed(Node parent, Node n);

    void modified(Node n);

    void changeInMembers(Node n);
}
