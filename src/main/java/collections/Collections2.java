package collections;

import java.util.List;

import functions.Mapper;

public final class Collections2 {
    public static Object getOrNull(List list, int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /**
     * Bit 2 of mask leaves out the prefix, bit 4 the postfix and bit 32 the transform; a null
     * argument does the same. Example: ["a", "b"] with " | " gives "a | b".
     */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Mapper transform, int mask) {
        if ((mask & 2) != 0 || prefix == null) {
            prefix = "";
        }
        if ((mask & 4) != 0 || postfix == null) {
            postfix = "";
        }
        if ((mask & 32) != 0) {
            transform = null;
        }
        StringBuilder builder = new StringBuilder(prefix);
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                builder.append(separator);
            }
            builder.append(transform != null ? transform.invoke(item) : String.valueOf(item));
            first = false;
        }
        builder.append(postfix);
        return builder.toString();
    }
}
