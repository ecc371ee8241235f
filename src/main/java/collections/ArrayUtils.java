package collections;

import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {
    /**
     * A fixed-size list view of the array.
     */
    public static List asList(Object[] array) {
        return Arrays.asList(array);
    }
}
