/*
 * Static holder of one shared empty list; any attempt to add to it throws
 * UnsupportedOperationException.
 */
package collections;

import java.util.Collections;
import java.util.List;

public final class EmptyList {
    /**
     * One shared immutable empty list.
     */
    public static final List INSTANCE = Collections.emptyList();
}
