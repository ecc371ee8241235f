/*
 * Wraps a flat name/value array; the constructor keeps the caller's array itself, not a copy.
 */
package app.update;

public final class Headers {
    /**
     * Names at even indices, each followed by its value.
     */
    public final String[] namesAndValues;

    public Headers(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }
}
