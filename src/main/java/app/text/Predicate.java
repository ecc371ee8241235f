/*
 * A single-method test on an untyped input, returning true when the input passes.
 */
package app.text;

public interface Predicate {
    boolean apply(Object input);
}
