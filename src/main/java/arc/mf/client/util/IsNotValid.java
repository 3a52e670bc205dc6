/*
 * A validity that is never valid and carries the reason it was given.
 */
package arc.mf.client.util;

public class IsNotValid implements Validity {

    private String _reason;

    public IsNotValid(String reason) {
        _reason = reason;
    }

    public boolean valid() {
        return false;
    }

    public String reasonForIssue() {
        return _reason;
    }
}
