package arc.mf.client.util;

/**
 * Told when a command has been executed.
 */
public interface ActionListener {

    void executed(boolean succeeded);
}
