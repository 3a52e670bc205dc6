package arc.mf.client.util;

/**
 * A three-valued answer, or none known.
 */
public enum Fuzzy {
    YES, NO, MAYBE, UNKNOWN;

    public boolean yes() {
        return this == YES;
    }

    public boolean no() {
        return this == NO;
    }

    public boolean maybe() {
        return this == MAYBE;
    }
}
