package arc.mf.object.tree;

import arc.gui.image.Image;
import arc.mf.client.util.Fuzzy;

/**
 * A node with members, listed asynchronously.
 */
public interface Container extends Node {

    Fuzzy hasChildren();

    /**
     * Null keeps the closed icon.
     */
    Image openIcon();

    boolean sorted();

    boolean membersAreNodes();

    void contents(long start, long end, TreeNodeContentsHandler h);

    void add(Node n, TreeNodeAddHandler h);

    void remove(Node n, TreeNodeRemoveHandler h);
}
