package arc.mf.access;

/**
 * An access answer already known on the client, taken from a describe reply.
 */
public class LocalAccessToken implements AccessToken {

    private String _resourceType;
    private String _resourceName;
    private Permission _p;
    private boolean _granted;

    public LocalAccessToken(String resourceType, String resourceName, Permission p, boolean granted) {
        _resourceType = resourceType;
        _resourceName = resourceName;
        _p = p;
        _granted = granted;
    }

    public boolean haveAccess() {
        return _granted;
    }

    public Permission permission() {
        return _p;
    }
}
