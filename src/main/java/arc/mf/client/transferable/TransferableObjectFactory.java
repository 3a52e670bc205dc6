/*
 * Rebuilds a transferable object from a snapshot of its type.
 */
package arc.mf.client.transferable;

public interface TransferableObjectFactory {

    TransferableObject create(TransferableState s);
}
