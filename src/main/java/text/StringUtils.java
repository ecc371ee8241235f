package text;

public final class StringUtils {
    /**
     * Drops a blank first and last line and the indent that all non-blank lines share; lines are
     * joined with "\n". Example: "\n    a\n      b\n    " gives "a\n  b".
     */
    public static String trimIndent(String s) {
        String[] lines = s.split("\r\n|\n|\r", -1);
        int indent = Integer.MAX_VALUE;
        for (String line : lines) {
            if (!StringChecks.isBlank(line)) {
                int width = 0;
                while (Character.isWhitespace(line.charAt(width)) || Character.isSpaceChar(line.charAt(width))) {
                    width++;
                }
                indent = Math.min(indent, width);
            }
        }
        if (indent == Integer.MAX_VALUE) {
            indent = 0;
        }
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if ((i == 0 || i == lines.length - 1) && StringChecks.isBlank(line)) {
                continue;
            }
            if (!first) {
                builder.append('\n');
            }
            builder.append(line.substring(Math.min(indent, line.length())));
            first = false;
        }
        return builder.toString();
    }
}
