package arc.mf.access;

/**
 * A server object whose permissions the client can test.
 */
public interface AccessControlledResource {

    AccessToken accessToken(Permission p);

    boolean have(Permission p);

    String resourceName();
}
