/*
 * Static string helpers for equality that ignores case, prefix and suffix tests with optional case
 * folding, and a blank check.
 */
package text;

public final class StringChecks {
    /**
     * Ignores case; two nulls are equal.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        // A non-null a against a null b gives false, since String.equalsIgnoreCase returns false
        // for a null argument.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        // When suffix is longer than s the start offset is negative, and regionMatches then
        // returns false instead of throwing.
        return s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /**
     * True for null, "" and text of whitespace only (space characters such as U+00A0 count).
     */
    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A char counts as blank if either test accepts it, so both Java whitespace and
            // Unicode space separators qualify.
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                return false;
            }
        }
        return true;
    }
}
