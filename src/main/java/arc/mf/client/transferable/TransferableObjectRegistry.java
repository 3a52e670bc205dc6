package arc.mf.client.transferable;

import java.util.HashMap;
import java.util.Map;

/**
 * The factories that rebuild transferable objects, by type.
 */
public class TransferableObjectRegistry {

    private static Map<String, TransferableObjectFactory> _factories = new HashMap<String, TransferableObjectFactory>();

    public static void declare(String type, TransferableObjectFactory f) {
        _factories.put(type, f);
    }

    /**
     * Null for an unknown type.
     */
    public static TransferableObject create(TransferableState s) {
        TransferableObjectFactory f = _factories.get(s.type());
        return f == null ? null : f.create(s);
    }
}
