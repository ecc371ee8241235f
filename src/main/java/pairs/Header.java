/*
 * Immutable pair of a header name and value, both held as untyped Objects.
 */
package pairs;

public final class Header {
    public final Object name;
    public final Object value;

    public Header(Object name, Object value) {
        this.name = name;
        this.value = value;
    }
}
