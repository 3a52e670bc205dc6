package arc.mf.object.persistent;

/**
 * Collects the problems met while restoring that do not stop the restore.
 */
public interface PersistentErrorLog {

    void error(String message);
}
