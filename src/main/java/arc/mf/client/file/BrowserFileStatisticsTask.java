package arc.mf.client.file;

import arc.mf.client.util.AbortListener;
import arc.mf.client.util.CanAbort;

import java.util.List;

/**
 * Counts the directories, files and bytes under a list of local files, walking them as an upload
 * does.
 */
public class BrowserFileStatisticsTask implements CanAbort {

    public interface StatisticsHandler {
        /**
         * The running totals after each entry; false stops the scan, which then ends with aborted().
         */
        boolean statistics(long nbDirectories, long nbFiles, long totalSize);

        void completed(long nbDirs, long nbFiles, long totalFileLength);

        void aborted();
    }

    private List<LocalFile> _files;
    private StatisticsHandler _sh;
    private boolean _aborted;
    private long _nbDirs, _nbFiles, _size;

    private BrowserFileStatisticsTask(List<LocalFile> files) {
        _files = files;
    }

    public static BrowserFileStatisticsTask create(List<LocalFile> files) {
        return new BrowserFileStatisticsTask(files);
    }

    public void execute(final StatisticsHandler sh) {
        _sh = sh;
        LocalFileVisit.visit(_files, new LocalFileVisit.Visitor() {
            public boolean visit(String parentPath, LocalFile f, LocalFileVisit.CompletedListener cl) {
                if (_aborted) {
                    return false;
                }
                if (f.isFile()) {
                    _nbFiles++;
                    _size += f.length();
                } else {
                    _nbDirs++;
                }
                if (!sh.statistics(_nbDirs, _nbFiles, _size)) {
                    return false;
                }
                cl.completed();
                return true;
            }

            public void aborted() {
                // abort() has told the handler already.
                if (!_aborted) {
                    sh.aborted();
                }
            }

            public void completed() {
                sh.completed(_nbDirs, _nbFiles, _size);
            }
        });
    }

    /**
     * Stops the scan; l may be null.
     */
    @Override
    public void abort(AbortListener l) {
        _aborted = true;
        if (_sh != null) {
            _sh.aborted();
        }
        if (l != null) {
            l.aborted(true);
        }
    }
}
