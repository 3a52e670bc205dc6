/*
 * Holds one entry's import outcome: how many items were processed and skipped and the byte size,
 * values the import task sums across entries.
 */
package arc.mf.model.asset.task;

public class ServerFolderImportResult {

    private long _processed = 0;
    private long _skipped = 0;
    private long _size = 0;

    public ServerFolderImportResult(long processed, long skipped, long size) {
        _processed = processed;
        _skipped = skipped;
        _size = size;
    }

    public long processed() {
        return _processed;
    }

    public long skipped() {
        return _skipped;
    }

    public long size() {
        return _size;
    }
}
