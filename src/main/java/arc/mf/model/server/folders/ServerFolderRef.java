/*
 * Reference to a directory in a server folder, written "folder:/path", that can act as a local
 * directory and as a transferable object and resolves to a ServerFolder through
 * server.folder.directory.list. It can be built from a folder and path, a full path string, XML,
 * another reference or a resolved ServerFolder, and the last three also copy the access flags. A
 * base reference with no folder stands above all folders: it has no path, equals only other base
 * references and travels as a null path that the registered factory turns back into BASE.
 */
package arc.mf.model.server.folders;

import arc.mf.client.file.FileHandler;
import arc.mf.client.file.LocalFile;
import arc.mf.client.transferable.TransferableObject;
import arc.mf.client.transferable.TransferableObjectFactory;
import arc.mf.client.transferable.TransferableObjectRegistry;
import arc.mf.client.transferable.TransferableState;
import arc.mf.client.util.StringUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.object.ObjectRef;

public class ServerFolderRef extends ObjectRef<ServerFolder> implements
        LocalFile, TransferableObject {

    public static final String PERSISTENT_TYPE = "server.folder";
    public static final String TRANSFER_TYPE = "arc:folder";
    public static final String OBJECT_TYPE = "Folder";

    /**
     * Shared base instance; the transfer factory returns it whenever slot 0 holds a null path.
     */
    public static final ServerFolderRef BASE = new ServerFolderRef();

    private String _folder;
    private String _name;
    private String _path;

    private boolean _writeable = false;
    private boolean _accessible = false;
    private boolean _administer = false;
    private boolean _base = false;
    private boolean _root = false;

    private TransferableState _ts;

    /**
     * Only marks the reference as base; folder, name and path stay null, and path() returns null.
     */
    public ServerFolderRef()
    {
        _base = true;
    }

    public ServerFolderRef(String folder, String path)
    {
        _folder = folder;
        _path = path;
        // The name is the part after the last slash, so "/a/b" gives "b" and "/" gives null.
        _name = nameFor(_path);
    }

    public ServerFolderRef(ServerFolderRef sf) {
        _folder = sf.folderName();
        _name = sf.directoryName();
        _path = sf.directoryPath();
        _base = sf.isBase();
        _root = sf.isRoot();
        _writeable = sf.isWriteable();
        _accessible = sf.isAccessible();
        _administer = sf.canAdminister();
    }

    public ServerFolderRef(ServerFolder sf) {
        _folder = sf.folderName();
        _name = sf.directoryName();
        _path = sf.directoryPath();
        _base = sf.isBase();
        _root = sf.isRoot();
        _writeable = sf.isWriteable();
        _accessible = sf.isAccessible();
        _administer = sf.canAdminister();
    }

    public ServerFolderRef(XmlElement xe) throws Throwable {

        _folder = xe.stringValue("@folder");
        _name = xe.stringValue("@name");
        if (StringUtil.isEmptyOrNull(_name)) {
            // With no name attribute, the element's own text is used as the name.
            _name = xe.value(); // Are we an element
        }
        _path = xe.stringValue("@path");
        _base = xe.booleanValue("@base", false);
        _root = xe.booleanValue("@root", false);
        // Defaults match ServerFolder: writeable and accessible true when missing, base, root and
        // administer false.
        _writeable = xe.booleanValue("@writeable", true);
        _accessible = xe.booleanValue("@accessible", true);
        _administer = xe.booleanValue("@administer", false);
    }

    public ServerFolderRef(String fullPath)
    {
        // A string without a colon leaves folder, path and name unset.
        deriveComponentFromFullPath(fullPath);
    }


    public String folderName() {
        return _folder;
    }

    public String directoryName() {
        return _name;
    }

    public boolean hasDirectoryName() {
        return !StringUtil.isEmptyOrNull(_name);
    }

    public String directoryPath() {
        // A null path reads as the folder's top directory "/".
        return _path == null ? ServerFolder.ROOT_PATH : _path;
    }

    @Override
    public String path() {
        // Base references have no path; others join folder and directory, so a reference built
        // with folder "data" and no path gives "data:/".
        if (isBase()) {
            return null;
        } else {
            return folderName() + ":" + directoryPath();
        }
    }

    public boolean isBase() {
        return _base;
    }

    public boolean isRoot() {
        return _root;
    }

    public boolean isWriteable() {
        return _writeable;
    }

    public boolean isAccessible() {
        return _accessible;
    }

    public boolean canAdminister() {
        return _administer;
    }

    @Override
    protected ServerFolder instantiate(XmlElement xe) throws Throwable {
        // The reply wraps the description in a directory element, which is passed to ServerFolder.
        return new ServerFolder(xe.element("directory"));
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) {
        // The path is sent only together with a folder name, and the base sends neither; size is
        // always sent as "infinity".
        if (_folder != null) {
            w.add("name", _folder);
            if (_path != null) {
                w.add("path", _path);
            }
        }
        w.add("size", "infinity");
    }

    @Override
    protected String resolveServiceName() {
        return "server.folder.directory.list";
    }

    @Override
    public String idToString() {
        return path();
    }

    @Override
    public String referentTypeName() {
        return OBJECT_TYPE;
    }

    public String persistentObjectType() {
        return PERSISTENT_TYPE;
    }

    private void deriveComponentFromFullPath(String path)
    {
        // Splits at the first colon, so "data:/x/y" gives folder "data", path "/x/y" and name "y".
        int idx = path.indexOf(':');
        if (idx == -1) {
            return;
        }
        _folder = path.substring(0,idx);
        _path = path.substring(idx+1);

        _name = nameFor(_path);

    }

    private static String addLeadingSlash(final String path) {
        // Ensures the directory part starts with "/": "x" gives "/x", "data:x" gives "data:/x",
        // and "/x" or "data:/x" are returned as given.
        if (path.startsWith(ServerFolder.ROOT_PATH)) {
            return path;
        }
        int idx = path.indexOf(':');
        if (idx == -1) {
            return ServerFolder.ROOT_PATH + path;
        }
        String vns = path.substring(0, idx);
        String p = path.substring(idx + 1);
        if (p.startsWith(ServerFolder.ROOT_PATH)) {
            return vns + ":" + p;
        }
        return vns + ":" + ServerFolder.ROOT_PATH + p;
    }

    private static String nameFor(final String path) {
        if (path == null) {
            return null;
        }
        // A path without any slash is its own name; a trailing slash leaves nothing after it, so
        // "/a/" and "/" both give null.
        int idx = path.lastIndexOf(ServerFolder.ROOT_PATH);
        if (idx == -1) {
            return path;
        }
        String name = path.substring(idx + 1);
        if (name.length() == 0) {
            return null;
        }
        return name;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof ServerFolderRef) {

            ServerFolderRef sf = (ServerFolderRef) o;
            // Base references equal each other whatever else they hold; otherwise only the paths
            // are compared, so name and access flags do not affect equality.
            if (isBase() != sf.isBase()) {
                return false;
            }
            if (isBase() && sf.isBase()) {
                return true;
            }
            if (!path().equals(sf.path())) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Base hashes to 0 and others hash their path, consistent with equals.
        return isBase() ? 0 : path().hashCode();
    }

    public String toString() {
        return isBase() ? "Server Folder Root" : "Server Folder ( " + path()
                + " )";
    }

    public boolean isBrowserObject() {
        return false;
    }

    @Override
    public String name() {
        // A root directory is named after its folder, any other directory after its directory
        // name.
        return isRoot() ? folderName() : directoryName();
    }

    public boolean isDirectory() {
        return true;
    }

    @Override
    public boolean isFile() {
        return false;
    }

    @Override
    public String description() {
        return null;
    }

    @Override
    public long length() {
        return 0;
    }

    public long lastModified() {
        return 0;
    }

    public boolean canWrite() {
        return isWriteable();
    }

    public String iconURL(int size) {
        return null;
    }

    @Override
    public void files(final Filter f, final long start, final long end,
            final FileHandler fh) {
        // A directory reference lists nothing itself; the handler gets one call with zeros and
        // null.
        fh.process(0, 0, 0, null);
    }

    public void consumed() {
        // DO NOTHING
    }

    public String transferableObjectType() {
        return TRANSFER_TYPE;
    }

    /**
     * Rebuilds from the "name:/path" in slot 0; a null path is the base.
     */
    public static void declareTransferable() {
        TransferableObjectRegistry.declare(TRANSFER_TYPE, new TransferableObjectFactory() {
            public TransferableObject create(TransferableState s) {
                String path = s.stringValue(0);
                return path == null ? BASE : new ServerFolderRef(path);
            }
        });
    }

    @Override
    public TransferableState transferableState() {
        // Built once and cached from path(); the base stores a null path, which the registered
        // factory maps back to BASE.
        if (_ts == null) {
            _ts = new TransferableState(transferableObjectType());
            _ts.set(0, path());
        }
        return _ts;
    }    
}
