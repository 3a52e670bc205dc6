package arc.mf.client.util;

/**
 * A boolean whose value is read each time it is needed.
 */
public abstract class DynamicBoolean {

    public static final DynamicBoolean TRUE = new DynamicBoolean() {
        public boolean value() {
            return true;
        }
    };

    public static final DynamicBoolean FALSE = new DynamicBoolean() {
        public boolean value() {
            return false;
        }
    };

    public abstract boolean value();
}
