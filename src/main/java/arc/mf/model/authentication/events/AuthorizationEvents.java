package arc.mf.model.authentication.events;

/**
 * The project consumes no authorization event, so this registers none.
 */
public class AuthorizationEvents {

    public static void initialize() {
    }
}
