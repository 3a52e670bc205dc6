package arc.mf.object.lock;

/**
 * A lock held on a server object, as returned by a locking resolve.
 */
public interface LockToken {
}
