package arc.mf.client.file;

/**
 * A file or directory that can be uploaded, listed, dragged or imported: a file on the user's
 * machine, or one in a server folder.
 */
public interface LocalFile {

    /**
     * Chooses the entries a listing gives; null means every entry.
     */
    interface Filter {
        boolean accept(LocalFile f);
    }

    String path();

    String name();

    boolean isFile();

    boolean isDirectory();

    boolean isBrowserObject();

    long length();

    long lastModified();

    boolean canWrite();

    String description();

    String iconURL(int size);

    /**
     * Lists a directory's entries from start to end into fh; process(0, 0, 0, null) means none.
     */
    void files(Filter f, long start, long end, FileHandler fh);

    void consumed();
}
