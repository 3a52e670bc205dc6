/*
 * Parses an asset's content element into its type, extension, logical type, creation and
 * acquisition times, size, checksum, storage location, copies, annotations and any removal record.
 * Every field is set once in the protected constructor and then only read. The archive store,
 * slice source and removal record stay null when their elements are absent, and
 * contentIsInArchive, contentIsAssetSlice and hadContent test exactly those nulls.
 */
package arc.mf.model.asset;

import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.model.asset.annotation.AnnotatedLocation;
import arc.mf.model.type.MimeTypeRef;

import java.util.Date;
import java.util.List;

public class AssetContent {

    /**
     * Kinds of content removal, with numeric ids 1 for TRUNCATE and 2 for DESTROY.
     */
    public static enum RemoveAction {

        TRUNCATE(1), DESTROY(2);

        private int _id;

        private RemoveAction(int id) {
            _id = id;
        }

        public int id() {
            return _id;
        }

        /**
         * Linear search over the constants; an unknown id such as 3 returns null.
         */
        public static RemoveAction actionById(int id) {
            for (RemoveAction action : values()) {
                if (action.id() == id)
                    return action;
            }
            return null;
        }
    }

    /**
     * Non-static inner class, so each removal record is tied to an enclosing AssetContent
     * instance.
     */
    public class RemoveEvent {
        private long _uid;
        private Date _time;
        private RemoveAction _action;
        private String _reason;

        public RemoveEvent(XmlElement re) throws Throwable {
            // uid is -1 when by/uid is missing.
            _uid = re.longValue("by/uid", -1);
            _time = re.dateValue("time");
            String action = re.value("action");
            // The action text is matched case-insensitively, so "Destroy" gives DESTROY; any other
            // value or a missing action leaves it null.
            if ("destroy".equalsIgnoreCase(action)) {
                _action = RemoveAction.DESTROY;
            } else if ("truncate".equalsIgnoreCase(action)) {
                _action = RemoveAction.TRUNCATE;
            } else {
                _action = null;
            }
            _reason = re.value("reason");
        }

        public long uid() {
            return _uid;
        }

        public Date time() {
            return _time;
        }

        public RemoveAction action() {
            return _action;
        }

        public String reason() {
            return _reason;
        }
    }

    private int _id;
    private MimeTypeRef _type;
    private String _ext;
    private MimeTypeRef _lctype;
    private Date _ctime;
    private Date _aStart;
    private Date _aEnd;
    private long _size;
    private long _checkSum;
    private boolean _modifiable;
    private String _store;
    private RemoveEvent _re;
    private AssetArchiveContentStore _astore;
    private AssetSliceContentStore _sstore;
    private AssetContentStatus _status;
    private List<AssetContentCopy> _copies;
    private List<AnnotatedLocation> _annotations;

    protected AssetContent(XmlElement xe) throws Throwable {
        _id = xe.intValue("@id");

        String lt = xe.value("ltype");
        if (lt == null) {
            _lctype = null;
        } else {
            _lctype = new MimeTypeRef(lt);
        }

        // Type and extension come from the same element, so both are null when it is absent.
        XmlElement te = xe.element("type");
        if (te == null) {
            _type = null;
            _ext = null;
        } else {
            _type = new MimeTypeRef(te.value());
            _ext = te.value("@ext");
        }
        _ctime = xe.dateValue("ctime");
        _aStart = xe.dateValue("time/acquisition/start");
        _aEnd = xe.dateValue("time/acquisition/end");
        // -1 marks a missing size or checksum; the checksum is parsed as hexadecimal, so "1f"
        // gives 31, and hasCheckSum tests for the -1 marker.
        _size = xe.longValue("size", -1);
        _checkSum = xe.longValueForRadix("csum", 16, -1);
        // Status is built from the whole content element rather than a child element.
        _status = new AssetContentStatus(xe);
        _store = xe.value("store");
        XmlElement ae = xe.element("archive-store");
        if (ae != null) {
            _astore = new AssetArchiveContentStore(ae);
        }
        _modifiable = xe.booleanValue("can-be-modified", false);
        // A slice-of element means the content is a slice of another asset's content, which
        // contentIsAssetSlice reports.
        XmlElement so = xe.element("slice-of");
        if (so != null) {
            _sstore = new AssetSliceContentStore(so);
        }
        _copies = AssetContentCopy.buildFromElement(xe);
        _annotations = xe.elements("annotations/annotation",
                new Transformer<XmlElement, AnnotatedLocation>() {
                    @Override
                    protected AnnotatedLocation doTransform(XmlElement ae)
                            throws Throwable {
                        return new AnnotatedLocation(ae);
                    }
                });
        XmlElement re = xe.element("removed");
        if (re != null) {
            _re = new RemoveEvent(re);
        }
    }

    public int id() {
        return _id;
    }

    public MimeTypeRef logicalType() {
        return _lctype;
    }

    public MimeTypeRef type() {
        return _type;
    }

    public String fileExtension() {
        return _ext;
    }

    public String store() {
        return _store;
    }

    public boolean contentIsInArchive() {
        if (_astore == null) {
            return false;
        }
        return true;
    }

    public AssetArchiveContentStore archive() {
        return _astore;
    }

    public boolean contentIsAssetSlice() {
        if (_sstore == null) {
            return false;
        }
        return true;
    }

    public AssetSliceContentStore assetSlice() {
        return _sstore;
    }

    public boolean isModifiable() {
        return _modifiable;
    }

    public Date ctime() {
        return _ctime;
    }

    public Date acquisitionTimeStart() {
        return _aStart;
    }

    public Date acquisitionTimeEnd() {
        return _aEnd;
    }

    public long size() {
        return _size;
    }

    public boolean hasCheckSum() {
        return _checkSum != -1;
    }

    public long checkSum() {
        return _checkSum;
    }

    public AssetContentStatus status() {
        return _status;
    }

    /**
     * Counts one copy when no copy list was built; otherwise returns the list's size.
     */
    public int copyCount() {
        return (_copies == null) ? 1 : _copies.size();
    }

    public List<AssetContentCopy> copies() {
        return _copies;
    }

    public List<AnnotatedLocation> annotations() {
        return _annotations;
    }

    /**
     * True when the content element carried a removed record; Asset.hasContent negates this
     * result.
     */
    public boolean hadContent() {
        return _re != null;
    }
}
