/*
 * Refers to an asset namespace by its path and resolves it through asset.namespace.describe. The
 * path is the only state that matters: it is the id text, the basis of equality and the hash, the
 * value save writes, and slot 0 of the transfer state. Because of this, a ref rebuilt from saved
 * XML or from a transfer equals the one it came from. declarePersistent and declareTransferable
 * each register, under their type name, the factory that rebuilds a ref from that same path.
 */
package arc.mf.model.asset.namespace;

import arc.mf.client.transferable.TransferableObject;
import arc.mf.client.transferable.TransferableObjectFactory;
import arc.mf.client.transferable.TransferableObjectRegistry;
import arc.mf.client.transferable.TransferableState;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.client.xml.XmlWriter;
import arc.mf.object.ObjectRef;
import arc.mf.object.persistent.PersistentErrorLog;
import arc.mf.object.persistent.PersistentObject;
import arc.mf.object.persistent.PersistentObjectFactory;
import arc.mf.object.persistent.PersistentObjectRegistry;

/**
 * Reference to an asset namespace by its path. Two refs are equal when their paths are.
 */
public class NamespaceRef extends ObjectRef<Namespace> implements PersistentObject, TransferableObject {

    public static final String PERSISTENT_TYPE = "asset.namespace";
    public static final String TRANSFER_TYPE = "arc:namespace";

    /**
     * A shared ref to the root path, for which name() returns null.
     */
    public static final NamespaceRef ROOT = new NamespaceRef(Namespace.ROOT_PATH);

    private String _path;
    /**
     * Built on the first call to transferableState and reused after that.
     */
    private TransferableState _ts;

    public NamespaceRef(String path) {
        _path = path;
    }

    public NamespaceRef(Namespace ns) {
        super(ns);
        _path = ns.path();
    }

    public String path() {
        return _path;
    }

    /**
     * The last segment of the path, or null for the root.
     */
    public String name() {
        if (Namespace.isRootPath(_path)) {
            return null;
        }
        // For /a/b/c this returns c; a path with no slash makes lastIndexOf return -1, so the
        // whole path is returned.
        return _path.substring(_path.lastIndexOf('/') + 1);
    }

    @Override
    protected String resolveServiceName() {
        return "asset.namespace.describe";
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) {
        w.add("namespace", _path);
    }

    @Override
    protected Namespace instantiate(XmlElement xe) throws Throwable {
        // The reply's namespace element is handed to the Namespace constructor.
        return new Namespace(xe.element("namespace"));
    }

    @Override
    public String idToString() {
        return _path;
    }

    @Override
    public String referentTypeName() {
        return "Collection";
    }

    @Override
    public boolean equals(Object o) {
        // Only the path is compared, so a resolved ref and an unresolved ref with the same path
        // are equal.
        return o instanceof NamespaceRef && _path.equals(((NamespaceRef) o)._path);
    }

    @Override
    public int hashCode() {
        // Hashes the same path that equals compares, which keeps the two consistent.
        return _path.hashCode();
    }

    @Override
    public String persistentObjectType() {
        return PERSISTENT_TYPE;
    }

    @Override
    public void save(XmlWriter w) {
        // Only the path is saved; the factory in declarePersistent reads it back from this same
        // namespace element.
        w.add("namespace", _path);
    }

    public static void declarePersistent() {
        PersistentObjectRegistry.declare(PERSISTENT_TYPE, new PersistentObjectFactory() {

            public PersistentObject create(XmlElement xe, Object ctx, PersistentErrorLog log) throws Throwable {
                // Rebuilds an unresolved ref from the saved path.
                return new NamespaceRef(xe.value("namespace"));
            }
        });
    }

    @Override
    public String transferableObjectType() {
        return TRANSFER_TYPE;
    }

    @Override
    public TransferableState transferableState() {
        // Caching is consistent because no method here changes _path after construction.
        if (_ts == null) {
            _ts = new TransferableState(TRANSFER_TYPE);
            // The path goes in slot 0, which the factory in declareTransferable reads back.
            _ts.set(0, _path);
        }
        return _ts;
    }

    public static void declareTransferable() {
        TransferableObjectRegistry.declare(TRANSFER_TYPE, new TransferableObjectFactory() {

            public TransferableObject create(TransferableState s) {
                // Rebuilds an unresolved ref from slot 0 of the transferred state.
                return new NamespaceRef(s.stringValue(0));
            }
        });
    }

}
