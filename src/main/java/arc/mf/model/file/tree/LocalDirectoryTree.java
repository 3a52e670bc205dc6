package arc.mf.model.file.tree;

import arc.gui.image.Image;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.Tree;

/**
 * The directories on the user's machine, as the desktop transfer agent lists them. Files are not
 * shown.
 */
public class LocalDirectoryTree implements Tree {

    private boolean _readOnly = true;

    public LocalDirectoryTree() {
    }

    @Override
    public void discard() {
    }

    @Override
    public Image icon() {
        return null;
    }

    /**
     * A new node, listing the agent's top directories.
     */
    @Override
    public Container root() {
        return new LocalDirectoryNode(null);
    }

    @Override
    public boolean readOnly() {
        return _readOnly;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }
}
