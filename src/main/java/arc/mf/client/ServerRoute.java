package arc.mf.client;

/**
 * The address of a server, possibly federated: a dot-separated path of server identities, as read
 * from @proute. Session sends it as the route attribute of a request.
 */
public class ServerRoute {

    private String _route;

    public ServerRoute(String route) {
        _route = route;
    }

    /**
     * Null for null or empty text, which means the server the client talks to.
     */
    public static ServerRoute create(String route) {
        if (route == null || route.length() == 0) {
            return null;
        }
        return new ServerRoute(route);
    }

    /**
     * The identity of the last hop.
     */
    public String serverIdentity() {
        if (_route == null) {
            return null;
        }
        return _route.substring(_route.lastIndexOf('.') + 1);
    }

    public String target() {
        return _route;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServerRoute)) {
            return false;
        }
        String r = ((ServerRoute) o)._route;
        return _route == null ? r == null : _route.equals(r);
    }

    @Override
    public int hashCode() {
        return _route == null ? 0 : _route.hashCode();
    }

    @Override
    public String toString() {
        return _route;
    }
}
