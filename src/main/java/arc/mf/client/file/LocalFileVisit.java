package arc.mf.client.file;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a list of local files, and the entries of each directory, one entry at a time: the next
 * entry is visited once the visitor says the last one is done.
 */
public class LocalFileVisit {

    public interface CompletedListener {
        void completed();

        void aborted();
    }

    public interface Visitor {
        /**
         * parentPath is null at the top level, else the path below the walk's root, joined by "/".
         * false stops the walk; true means cl is told later.
         */
        boolean visit(String parentPath, LocalFile f, CompletedListener cl);

        void aborted();

        void completed();
    }

    /**
     * The entries of one directory level still to visit.
     */
    private static class Level {
        private String _parentPath;
        private List<LocalFile> _files;
        private int _next;

        Level(String parentPath, List<LocalFile> files) {
            _parentPath = parentPath;
            _files = files;
        }
    }

    private Visitor _v;
    private List<Level> _levels = new ArrayList<Level>();

    private LocalFileVisit(Visitor v) {
        _v = v;
    }

    public static LocalFileVisit visit(List<LocalFile> files, Visitor v) {
        LocalFileVisit lv = new LocalFileVisit(v);
        lv._levels.add(new Level(null, files));
        lv.next();
        return lv;
    }

    private void next() {
        while (!_levels.isEmpty()) {
            Level l = _levels.get(_levels.size() - 1);
            if (l._files == null || l._next >= l._files.size()) {
                _levels.remove(_levels.size() - 1);
                continue;
            }
            final LocalFile f = l._files.get(l._next++);
            final String pp = l._parentPath;
            boolean go = _v.visit(pp, f, new CompletedListener() {
                public void completed() {
                    if (f.isFile()) {
                        next();
                        return;
                    }
                    f.files(null, 0, Long.MAX_VALUE, new FileHandler() {
                        public void process(long start, long end, long total, List<LocalFile> files) {
                            _levels.add(new Level(pp == null ? f.name() : pp + "/" + f.name(), files));
                            next();
                        }
                    });
                }

                public void aborted() {
                    _v.aborted();
                }
            });
            if (!go) {
                _v.aborted();
            }
            return;
        }
        _v.completed();
    }
}
