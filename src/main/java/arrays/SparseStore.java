/*
 * The first size slots of values are in use; the store starts with room for 10.
 */
package arrays;

public final class SparseStore {
    public int size;
    /**
     * Never null and at least size long; slots from size on are unused.
     */
    public Object[] values = new Object[10];
}
