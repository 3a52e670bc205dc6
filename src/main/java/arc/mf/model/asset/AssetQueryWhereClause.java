/*
 * Carries a where clause as a transferable value. transferableState writes the clause into slot 0
 * of a state tagged with TRANSFER_TYPE. The factory that declareTransferable registers under that
 * same type reads slot 0 back into a new instance. The type string and the slot must match on both
 * sides for a value to survive the round trip.
 */
package arc.mf.model.asset;

import arc.mf.client.transferable.TransferableObject;
import arc.mf.client.transferable.TransferableObjectFactory;
import arc.mf.client.transferable.TransferableObjectRegistry;
import arc.mf.client.transferable.TransferableState;

/**
 * The assets matching a where clause, as a value that can be dragged.
 */
public class AssetQueryWhereClause implements TransferableObject {

    public static final String TRANSFER_TYPE = "arc:asset-where";

    private String _where;

    public AssetQueryWhereClause(String where) {
        _where = where;
    }

    public String where() {
        return _where;
    }

    public static void declareTransferable() {
        TransferableObjectRegistry.declare(TRANSFER_TYPE, new TransferableObjectFactory() {
            public TransferableObject create(TransferableState s) {
                // Slot 0 is the one transferableState fills.
                return new AssetQueryWhereClause(s.stringValue(0));
            }
        });
    }

    public String transferableObjectType() {
        return TRANSFER_TYPE;
    }

    public TransferableState transferableState() {
        TransferableState ts = new TransferableState(TRANSFER_TYPE);
        ts.set(0, _where);
        return ts;
    }
}
