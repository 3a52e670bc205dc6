package arc.mf.client.transferable;

/**
 * An object that can be dragged or copied between windows as a TransferableState.
 */
public interface TransferableObject {

    String transferableObjectType();

    TransferableState transferableState();
}
