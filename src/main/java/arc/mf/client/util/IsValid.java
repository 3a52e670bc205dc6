/*
 * A validity that is always valid and has no reason; INSTANCE is a shared one.
 */
package arc.mf.client.util;

public class IsValid implements Validity {

    public static final IsValid INSTANCE = new IsValid();

    public boolean valid() {
        return true;
    }

    public String reasonForIssue() {
        return null;
    }
}
