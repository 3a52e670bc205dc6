/*
 * Holds one page of a server folder file listing: the start index, page size, sort order, total
 * number of files and the files on this page.
 */
package arc.mf.model.server.folders;

import arc.mf.model.server.folders.enums.ServerFolderFileSort;

import java.util.List;

public class ServerFolderFileSet {

    private long _idx;
    private long _size;
    private ServerFolderFileSort _sort;
    private long _total;
    private List<ServerFolderFile> _files;

    public ServerFolderFileSet(final long idx, final long size,
            final ServerFolderFileSort sort, final long total,
            final List<ServerFolderFile> files) {
        _idx = idx;
        _size = size;
        _sort = sort;
        _total = total;
        _files = files;
    }

    public long idx() {
        return _idx;
    }

    public long size() {
        return _size;
    }

    public ServerFolderFileSort sort() {
        return _sort;
    }

    public long totalFiles() {
        return _total;
    }

    public boolean hasFiles() {
        // A null list and an empty list both count as having no files.
        return _files != null && _files.size() > 0;
    }

    public List<ServerFolderFile> files() {
        return _files;
    }
}
