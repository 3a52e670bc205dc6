package arc.mf.client.util;

/**
 * Whether something can be done, and if not, why.
 */
public class ConditionalOutcome {

    private boolean _outcome;
    private String _reason;

    public ConditionalOutcome(boolean outcome, String reason) {
        _outcome = outcome;
        _reason = reason;
    }

    public boolean outcome() {
        return _outcome;
    }

    public String reason() {
        return _reason;
    }
}
