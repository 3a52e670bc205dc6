package arc.mf.model.server.logs;

/**
 * The project names no log service, so there is nothing to declare.
 */
public class LogServices {

    public static void declare() {
    }
}
