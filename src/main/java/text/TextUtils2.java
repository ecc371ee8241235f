package text;

public final class TextUtils2 {
    public static boolean contains(String s, String other, boolean ignoreCase) {
        for (int i = 0; i <= s.length() - other.length(); i++) {
            if (s.regionMatches(ignoreCase, i, other, 0, other.length())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The part before the first c, or all of s when c is absent.
     */
    public static String substringBefore(String s, char c) {
        int index = s.indexOf(c);
        return index == -1 ? s : s.substring(0, index);
    }

    /**
     * The first n characters, or all of s when it is shorter; note n comes first.
     */
    public static String take(int n, String s) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested character count " + n + " is less than zero.");
        }
        return s.substring(0, Math.min(n, s.length()));
    }

    /**
     * Drops leading and trailing whitespace, space characters such as U+00A0 included.
     */
    public static CharSequence trim(String s) {
        int start = 0;
        int end = s.length();
        while (start < end && (Character.isWhitespace(s.charAt(start)) || Character.isSpaceChar(s.charAt(start)))) {
            start++;
        }
        while (end > start && (Character.isWhitespace(s.charAt(end - 1)) || Character.isSpaceChar(s.charAt(end - 1)))) {
            end--;
        }
        return s.subSequence(start, end);
    }
}
