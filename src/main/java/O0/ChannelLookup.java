package O0;

public final class ChannelLookup {
    /**
     * The decimal int s spells, or null for anything else ("", "12a", a value past int range).
     */
    public static Integer channelIndexFor(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
