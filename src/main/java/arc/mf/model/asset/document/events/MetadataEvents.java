package arc.mf.model.asset.document.events;

/**
 * Client-side handlers of document type and namespace events. No present class consumes those
 * events, so no factory is registered.
 */
public class MetadataEvents {

	private static boolean _init = false;

	public static void initialize() {
		if (_init) {
			return;
		}
		_init = true;
	}
}
