/*
 * Interface for types that return a ReleasableGuard from getResource.
 */
package app.pool;

public interface ResourceProvider {
    ReleasableGuard getResource();
}
