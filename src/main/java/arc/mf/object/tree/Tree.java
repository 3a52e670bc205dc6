package arc.mf.object.tree;

import arc.gui.image.Image;

/**
 * A tree with a root container, icon and read-only flag.
 */
public interface Tree {

    void discard();

    Image icon();

    Container root();

    boolean readOnly();

    void setReadOnly(boolean readOnly);
}
