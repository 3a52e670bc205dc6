/*
 * Callback that decorates a ServerFolderTreeNode handed to adorn().
 */
package arc.mf.model.server.folders;

public interface ServerFolderAdorner {

    void adorn(ServerFolderTreeNode node);

}
