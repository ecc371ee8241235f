/*
 * Untyped one-argument function that MappingIterator applies to each item and UiTask applies to a
 * header's value.
 */
package functions;

public interface Mapper {
    Object invoke(Object input);
}
