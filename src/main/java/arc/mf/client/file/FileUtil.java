package arc.mf.client.file;

/**
 * Splits paths and names.
 */
public class FileUtil {

    public static class PathAndName {

        private String _path;
        private String _name;

        public PathAndName(String path, String name) {
            _path = path;
            _name = name;
        }

        public String path() {
            return _path;
        }

        public String name() {
            return _name;
        }
    }

    /**
     * The part after the last "/", or the whole path when it has none.
     */
    public static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The text after the last ".", or null when there is none.
     */
    public static String extension(String name) {
        int idx = name.lastIndexOf('.');
        return idx == -1 ? null : name.substring(idx + 1);
    }

    /**
     * "/a/b/x" gives path "/a/b" and name "x"; a path with no "/" gives a null path.
     */
    public static PathAndName pathAndName(String path) {
        int idx = path.lastIndexOf('/');
        return new PathAndName(idx == -1 ? null : path.substring(0, idx), path.substring(idx + 1));
    }
}
