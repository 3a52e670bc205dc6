/*
 * Null-safe string checks and quote escaping; null counts as empty, and escaping null gives null.
 */
package arc.mf.client.util;

/**
 * Null-safe string helpers.
 */
public class StringUtil {

    public static boolean isEmptyOrNull(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isSet(String s) {
        return !isEmptyOrNull(s);
    }

    public static boolean equals(String a, String b) {
        return ObjectUtil.equals(a, b);
    }

    /**
     * Puts escape before each quote in s.
     */
    public static String escapeQuotes(String s, String escape, char quote) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only the quote gets the escape; existing escapes are not doubled, so with ' and \,
            // "it's" becomes "it\'s" and "a\'b" becomes "a\\'b".
            if (c == quote) {
                sb.append(escape);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Quotes for a literal in query text: ' becomes \'.
     */
    public static String escapeSingleQuotes(String s) {
        return escapeQuotes(s, "\\", '\'');
    }
}
