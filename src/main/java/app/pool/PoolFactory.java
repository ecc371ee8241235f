/*
 * Creates ObjectPool instances backed by an LruPoolStorage of maxSize, all sharing one static
 * PoolResetter.
 */
package app.pool;

import core.ObjectPool;
import pools.LruPoolStorage;

public abstract class PoolFactory {
    public static final PoolResetter resetter = new PoolResetter(15);

    public static ObjectPool create(int maxSize, Producer producer) {
        return new ObjectPool(new LruPoolStorage(maxSize), producer, resetter);
    }
}
