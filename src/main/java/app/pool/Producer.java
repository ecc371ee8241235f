/*
 * Callback passed to PoolFactory.create that returns a new object.
 */
package app.pool;

public interface Producer {
    Object create();
}
