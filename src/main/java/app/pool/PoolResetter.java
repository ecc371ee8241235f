/*
 * Holds only its kind tag; it has no other state or methods.
 */
package app.pool;

/**
 * One class for several callbacks, told apart by kind (15: the pool resetter that does nothing).
 */
public final class PoolResetter {
    public final int kind;

    public PoolResetter(int kind) {
        this.kind = kind;
    }
}
