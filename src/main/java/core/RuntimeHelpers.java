/*
 * Static helpers that close a value only when it is Closeable and map a 1-based state to a 0-based
 * ordinal.
 */
package core;

import java.io.Closeable;
import java.io.IOException;

public final class RuntimeHelpers {
    /**
     * Closes value when it is Closeable; other values are left alone.
     */
    public static void closeIfCloseable(Object value) {
        if (value instanceof Closeable) {
            try {
                ((Closeable) value).close();
            } catch (IOException e) {
                // IOException is checked, so it is rethrown wrapped, which keeps the method free
                // of a throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * States 1..4 become 0..3; state 0 throws NullPointerException.
     */
    public static int ordinal(int state) {
        if (state == 0) {
            throw new NullPointerException();
        }
        return state - 1;
    }
}
