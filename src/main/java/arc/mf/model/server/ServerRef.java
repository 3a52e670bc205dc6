/*
 * Reference to a server by route that resolves to a Server by calling server.identity with the
 * route's identity as uuid and building a Server from the reply. Equality and hashing use the
 * route only, so two references with the same route but different names are equal. A null route
 * marks the federation root, which cannot be resolved and prints as "federation".
 */
package arc.mf.model.server;

import arc.mf.client.ServerRoute;
import arc.mf.client.util.ObjectUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.object.ObjectRef;

public class ServerRef extends ObjectRef<Server> {

    /**
     * Root reference with a null route, built the same way as FederationRef.
     */
    public static final ServerRef ROOT = new ServerRef(null, null);

    private ServerRoute _route;
    private String _name;

    public ServerRef(ServerRoute route, String name) {

        _route = route;
        _name = name;

    }

    public ServerRef(Server s) {

        super(s);
        _route = s.route();
        _name = s.name();

    }

    public boolean equals(Object o) {

        if (o instanceof ServerRef) {
            ServerRef or = (ServerRef) o;

            return ObjectUtil.equals(_route, or._route);
        }

        return false;
    }

    @Override
    public int hashCode() {

        // Hashes only the route to stay consistent with equals, which ignores the name.
        return _route == null ? 0 : _route.hashCode();
    }

    public String name() {

        return _name;
    }

    @Override
    public ServerRoute serverRoute() {

        return _route;
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) {

        // Needs a non-null route; canBeResolved() returns false for the federation root.
        w.add("uuid", _route.serverIdentity());

    }

    @Override
    protected String resolveServiceName() {

        return "server.identity";
    }

    @Override
    protected Server instantiate(XmlElement xe) throws Throwable {

        return new Server(xe);
    }

    @Override
    public String referentTypeName() {

        return "server";
    }

    public String idToString() {

        // The federation root shows as "federation", other servers by their route target.
        return _route == null ? "federation" : _route.target();
    }

    /**
     * The federation root has no identity to ask for.
     */
    @Override
    public boolean canBeResolved() {

        return _route != null;
    }

    public boolean isFederationRoot() {
        if (_route == null)
            return true;
        else
            return false;
    }
}
