/*
 * One method, create, whose result type is left as Object.
 */
package functions;

/**
 * No-argument function; the caller casts the result.
 */
public interface Factory {
    Object create();
}
