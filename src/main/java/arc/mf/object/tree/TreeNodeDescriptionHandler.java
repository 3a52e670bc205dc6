/*
 * Receives a node's description as HTML, which may be null.
 */
package arc.mf.object.tree;

public interface TreeNodeDescriptionHandler {

    void description(String html);
}
