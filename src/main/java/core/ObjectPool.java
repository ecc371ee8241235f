/*
 * Bundles an LRU storage with the producer and resetter it works with; the three are set once in
 * the constructor, while builder stays mutable.
 */
package core;

import app.pool.PoolResetter;
import app.pool.Producer;
import pools.LruPoolStorage;

public final class ObjectPool {
    public final LruPoolStorage storage;
    public final Producer producer;
    public final PoolResetter resetter;
    /**
     * The Notification.Builder a NotificationStyle attaches its style to.
     */
    public Object builder;

    public ObjectPool(LruPoolStorage storage, Producer producer, PoolResetter resetter) {
        this.storage = storage;
        this.producer = producer;
        this.resetter = resetter;
    }
}
