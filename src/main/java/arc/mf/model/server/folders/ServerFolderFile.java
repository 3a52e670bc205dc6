/*
 * Represents a file inside a server folder, addressed by a "folder:path" string, so it can act as
 * a local file and be carried as a transferable object. The constructors split that string at its
 * first colon into folder name and folder path, and equality and hashing both use the full string.
 * transferableState() keeps only the path and the length, and the factory registered by
 * declareTransferable() rebuilds a file from those two slots. The name is then taken again from
 * the path, while description, modification time and write flag return to their defaults.
 */
package arc.mf.model.server.folders;

import arc.mf.client.file.FileHandler;
import arc.mf.client.file.FileUtil;
import arc.mf.client.file.LocalFile;
import arc.mf.client.transferable.TransferableObject;
import arc.mf.client.transferable.TransferableObjectFactory;
import arc.mf.client.transferable.TransferableObjectRegistry;
import arc.mf.client.transferable.TransferableState;
import arc.mf.client.util.ObjectUtil;

public class ServerFolderFile implements LocalFile, TransferableObject {

    public static final String OBJECT_TYPE = "File";
    public static final String TRANSFER_TYPE = "arc:folder:file";

    private String _fullPath;
    private String _fileName;
    private String _folderName;
    private String _folderPath;
    private String _description;

    private long _length;
    private long _mtime;
    private boolean _canWrite;

    private TransferableState _ts;

    public ServerFolderFile(final String path) {
        this(path, -1);
    }

    public ServerFolderFile(final String path, final long length) {
        // The name is taken from the path by FileUtil.name; the file gets no description, a
        // modification time of 0 and is writeable.
        this(path, FileUtil.name(path), null, length, 0, true);
    }

    public ServerFolderFile(final String path, final String name,
            final String description, final long length, final long mtime,
            final boolean canWrite) {
        _fullPath = path;
        _fileName = name;
        _description = description;
        _length = length;
        _mtime = mtime;
        _canWrite = canWrite;
        parseUrl(path);

    }

    private void parseUrl(final String path) {
        // Only the first colon splits, so "data:/a:b.txt" gives folder "data" and path "/a:b.txt";
        // with no colon both parts stay null.
        int idx = path.indexOf(":");
        if (idx > -1) {
            _folderName = path.substring(0, idx);
            _folderPath = path.substring(idx + 1);
        }
    }

    public String folderName() {
        return _folderName;
    }

    public String folderPath() {
        return _folderPath;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null || !(o instanceof ServerFolderFile)) {
            return false;
        }
        // Compares full paths, matching hashCode, which hashes the same full path.
        return ObjectUtil.equals(this.path(), ((ServerFolderFile) o).path());
    }

    @Override
    public int hashCode() {
        return _fullPath.hashCode();
    }

    public void consumed() {
        // DO NOTHING
    }

    @Override
    public void files(final Filter f, final long start, final long end,
            final FileHandler fh) {
        // A file has no children, so the handler is called once with zeros and null.
        fh.process(0, 0, 0, null);
    }

    public boolean isBrowserObject() {
        return false;
    }

    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public String path() {
        return _fullPath;
    }

    @Override
    public long length() {
        return _length;
    }

    @Override
    public String name() {
        return _fileName;
    }

    @Override
    public String description() {
        return _description;
    }

    public long lastModified() {
        return _mtime;
    }

    public boolean canWrite() {
        return _canWrite;
    }

    public String iconURL(final int size) {
        return null;
    }

    public static void declareTransferable() {
        TransferableObjectRegistry.declare(TRANSFER_TYPE,
                new TransferableObjectFactory() {

                    public TransferableObject create(final TransferableState s) {
                        // Slot 0 holds the full path and slot 1 the length, the same layout
                        // transferableState() writes.
                        return new ServerFolderFile(s.stringValue(0), s
                                .longValue(1));
                    }
                });
    }

    public String transferableObjectType() {
        return TRANSFER_TYPE;
    }

    @Override
    public TransferableState transferableState() {
        // Built on first use and cached; the path and length are set only in the constructor, so
        // the cached state stays current.
        if (_ts == null) {
            _ts = new TransferableState(transferableObjectType());
            _ts.set(0, _fullPath);
            _ts.set(1, _length);
        }
        return _ts;
    }

    @Override
    public String toString() {
        return "ServerFolder: " + _fullPath;
    }

    private String folderNameFromPath(String path) {

        if (path.toLowerCase().startsWith("folder:")) {

        }

        return null;
    }

    private String folderPathNameFromPath(String path) {
        return null;
    }

}
