/*
 * Fixed-capacity backing array for a pool, allocated once with maxSize null slots.
 */
package pools;

/**
 * Room for at most maxSize pooled objects.
 */
public final class LruPoolStorage {
    public final Object[] pool;

    public LruPoolStorage(int maxSize) {
        // Sizes of zero or below are refused up front, since such a pool could never hold
        // anything.
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.pool = new Object[maxSize];
    }
}
