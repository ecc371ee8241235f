/*
 * A base type that gives each instance its own ordered map of extras.
 */
package extras;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Extras {
    /**
     * Mutable, in insertion order.
     */
    public final Map map = new LinkedHashMap();
}
