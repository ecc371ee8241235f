/*
 * Turns one Header pair into a single-entry map; header itself must not be null, but a null name
 * or value is kept as is.
 */
package collections;

import java.util.Collections;
import java.util.Map;

import pairs.Header;

public final class HeaderMaps {
    /**
     * An immutable map holding the one entry name to value.
     */
    public static Map toHeaders(Header header) {
        return Collections.singletonMap(header.name, header.value);
    }
}
