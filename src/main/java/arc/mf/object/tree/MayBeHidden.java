package arc.mf.object.tree;

/**
 * Implemented by things that can report whether they should be hidden.
 */
public interface MayBeHidden {

    boolean hidden();
}
