package arc.mf.client.file;

import java.util.List;

/**
 * Receives one page of a directory listing; files is null when there are no entries.
 */
public interface FileHandler {

    void process(long start, long end, long total, List<LocalFile> files);
}
