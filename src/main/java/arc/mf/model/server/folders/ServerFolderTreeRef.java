/*
 * ServerFolderRef subtype that serves as the element type of the folder tree. Its constructors
 * only forward to the parent class, and ROOT wraps the parent's BASE ref.
 */
package arc.mf.model.server.folders;

import arc.mf.client.xml.XmlElement;

public class ServerFolderTreeRef extends ServerFolderRef {

	public ServerFolderTreeRef(String folder, String path) {
		super(folder, path);
	}

	public ServerFolderTreeRef(ServerFolderRef sf) {
		super(sf);
	}

	public ServerFolderTreeRef(XmlElement xe) throws Throwable {
		super(xe);
	}

	public ServerFolderTreeRef(String path) {
		super(path);
	}

	/**
	 * Tree root: the base of the configured folders.
	 */
	public static final ServerFolderTreeRef ROOT = new ServerFolderTreeRef(ServerFolderRef.BASE);

}
