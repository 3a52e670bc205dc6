package arc.mf.model.authentication.events;

/**
 * The project consumes no authentication event, so this registers none.
 */
public class AuthenticationEvents {

    public static void initialize() {
    }
}
