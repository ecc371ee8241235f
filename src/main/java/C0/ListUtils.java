package C0;

import java.util.Collection;

public final class ListUtils {
    /**
     * The size of a collection, else 10.
     */
    public static int capacityFor(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
