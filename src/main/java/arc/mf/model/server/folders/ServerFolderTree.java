/*
 * Tree of server-side folders whose root and path lookups each build a new ServerFolderTreeNode
 * around a ServerFolderTreeRef. The adorner is handed to every node it builds, so each node is
 * decorated when it is created. The read-only flag is only stored and returned.
 */
package arc.mf.model.server.folders;

import arc.gui.image.Image;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.Tree;
import arc.mf.object.tree.TreeNodeContentsHandler;

public class ServerFolderTree implements Tree {

	private ServerFolderTreeRef _root;
	private boolean _readOnly;
	private ServerFolderAdorner _adorner;

	public ServerFolderTree() {
		// The default root is ServerFolderTreeRef.ROOT, the base of all configured folders.
		this(ServerFolderTreeRef.ROOT);
	}

	public ServerFolderTree(ServerFolderRef root) {
		_root = new ServerFolderTreeRef(root);
		_readOnly = false;
	}

	/**
	 * Affects only nodes built after this call; nodes built earlier keep the adorner they were
	 * given.
	 */
	public void setAdorner(ServerFolderAdorner sfa) {
		_adorner = sfa;
	}

	@Override
	public void discard() {
		// Nothing to do
	}

	@Override
	public Image icon() {
		return null;
	}

	@Override
	public Container root() {
		// Each call returns a new node, so nothing is cached between calls.
		return new ServerFolderTreeNode(_root, _adorner);
	}

	public void contents(String path, long start, long end, TreeNodeContentsHandler ch) {
		// Builds a node for the given path and passes the start/end paging straight to it.
		ServerFolderTreeNode tn = new ServerFolderTreeNode(new ServerFolderTreeRef(path), _adorner);
		tn.contents(start, end, ch);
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
