/*
 * Sets, clears and tests the bits of a mask within a byte of flags.
 */
package arc.mf.client.util;

/**
 * Flags held in a byte.
 */
public class BitUtil {

    public static byte setIf(byte flags, byte mask, boolean on) {
        return (byte) (on ? (flags | mask) : (flags & ~mask));
    }

    public static boolean isSet(byte flags, byte mask) {
        return (flags & mask) != 0;
    }
}
