/*
 * Names an authentication domain and converts to and from a TransferableState that holds the name
 * in slot 0. declareTransferable registers the factory that rebuilds a DomainRef from such a
 * state, so it must run before those states are turned back into objects.
 */
package arc.mf.model.authentication;

import arc.mf.client.transferable.TransferableObject;
import arc.mf.client.transferable.TransferableObjectFactory;
import arc.mf.client.transferable.TransferableObjectRegistry;
import arc.mf.client.transferable.TransferableState;

/**
 * An authentication domain, by name.
 */
public class DomainRef implements TransferableObject {

    public static final String TRANSFERABLE_TYPE = "arc:domain";

    private String _name;

    public DomainRef(String name) {
        _name = name;
    }

    public static void declareTransferable() {
        TransferableObjectRegistry.declare(TRANSFERABLE_TYPE, new TransferableObjectFactory() {
            public TransferableObject create(TransferableState s) {
                // Reads slot 0, matching what transferableState writes.
                return new DomainRef(s.stringValue(0));
            }
        });
    }

    public String name() {
        return _name;
    }

    public String transferableObjectType() {
        return TRANSFERABLE_TYPE;
    }

    public TransferableState transferableState() {
        TransferableState s = new TransferableState(TRANSFERABLE_TYPE);
        s.set(0, _name);
        return s;
    }
}
