/*
 * Server reference with no route and no name, used as the federation root; canBeResolved() is
 * false for it.
 */
package arc.mf.model.server;

public class FederationRef extends ServerRef {

    public static final FederationRef ROOT = new FederationRef();

    public FederationRef() {
        super(null, null);
    }
}
