package app.pool;

import core.ObjectPool;
import pools.LruPoolStorage;

public abstract class PoolFactory {
    /**
     * One instance shared by every ObjectPool that create builds.
     */
    public static final com.bumptech.glide.manager.d pool = new com.bumptech.glide.manager.d(15);

    public static ObjectPool create(int i, Producer producer) {
        return new ObjectPool(new LruPoolStorage(i), producer, pool);
    }
}
