package arc.mf.client.util;

/**
 * Whether something is valid and, when not, why.
 */
public interface Validity {

    boolean valid();

    String reasonForIssue();
}
