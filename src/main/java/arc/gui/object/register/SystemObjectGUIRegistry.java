/*
 * Holds one application-wide ObjectGUIRegistry, created when the class loads, which get returns to
 * every caller.
 */
package arc.gui.object.register;

public class SystemObjectGUIRegistry {

    private static final ObjectGUIRegistry REGISTRY = new ObjectGUIRegistry();

    /**
     * The application's registry.
     */
    public static ObjectGUIRegistry get() {
        return REGISTRY;
    }
}
