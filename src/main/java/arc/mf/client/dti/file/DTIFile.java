/*
 * Represents a file on the user's machine by its path and length, for use both as a LocalFile and
 * as a transferable object. The XML constructor reads the path from the element text and the
 * length from @length, with -1 as the default, so length() can return -1. Its transferable state
 * stores the path in slot 0 and the length in slot 1. The factory from declareTransferable reads
 * both values back from those same slots.
 */
package arc.mf.client.dti.file;

import arc.mf.client.file.FileHandler;
import arc.mf.client.file.FileUtil;
import arc.mf.client.file.LocalFile;
import arc.mf.client.transferable.TransferableObject;
import arc.mf.client.transferable.TransferableObjectFactory;
import arc.mf.client.transferable.TransferableObjectRegistry;
import arc.mf.client.transferable.TransferableState;
import arc.mf.client.xml.XmlElement;

/**
 * A file on the user's machine, as the desktop transfer agent names it.
 */
public class DTIFile implements LocalFile, TransferableObject {

    public static final String TRANSFER_TYPE = "arc:dti:file";

    private String _path;
    private long _length;

    public DTIFile(String path, long length) {
        _path = path;
        _length = length;
    }

    /**
     * The path is the element's text, with an optional @length.
     */
    public DTIFile(XmlElement xe) throws Throwable {
        this(xe.value(), xe.longValue("@length", -1));
    }

    /**
     * Rebuilds from the path (slot 0) and the length (slot 1).
     */
    public static void declareTransferable() {
        TransferableObjectRegistry.declare(TRANSFER_TYPE, new TransferableObjectFactory() {
            public TransferableObject create(TransferableState s) {
                return new DTIFile(s.stringValue(0), s.longValue(1));
            }
        });
    }

    @Override
    public String path() {
        return _path;
    }

    @Override
    public String name() {
        return FileUtil.name(_path);
    }

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isBrowserObject() {
        return false;
    }

    @Override
    public long length() {
        return _length;
    }

    @Override
    public long lastModified() {
        return 0;
    }

    @Override
    public boolean canWrite() {
        return true;
    }

    @Override
    public String description() {
        return null;
    }

    @Override
    public String iconURL(int size) {
        return null;
    }

    @Override
    public void files(Filter f, long start, long end, FileHandler fh) {
        // A file has no entries, so this reports the empty listing at once. LocalFileVisit never
        // calls it, since it lists only entries that are not files.
        fh.process(0, 0, 0, null);
    }

    @Override
    public void consumed() {
    }

    @Override
    public String transferableObjectType() {
        return TRANSFER_TYPE;
    }

    @Override
    public TransferableState transferableState() {
        TransferableState ts = new TransferableState(TRANSFER_TYPE);
        ts.set(0, _path);
        ts.set(1, _length);
        return ts;
    }
}
