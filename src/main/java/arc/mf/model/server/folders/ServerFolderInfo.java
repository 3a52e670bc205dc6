/*
 * Immutable summary of a folder's contents, holding file and directory counts, a total size and a
 * deep flag, each stored exactly as passed in.
 */
package arc.mf.model.server.folders;

public class ServerFolderInfo {

    private boolean _deep;
    private long _files;
    private long _directories;
    private long _size;

    public ServerFolderInfo(final long files, final long directories, final long size, final boolean deep) {
        _files = files;
        _directories = directories;
        _size = size;
        _deep = deep;
    }
    
    public boolean isDeep() {
        return _deep;
    }

    public long fileCount() {
        return _files;
    }

    public long directoryCount() {
        return _directories;
    }

    public long size() {
        return _size;
    }

}
