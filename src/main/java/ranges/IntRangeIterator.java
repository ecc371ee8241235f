/*
 * Walks an int progression from first by step and stops on the value equal to last. A positive
 * step ascends and any other step descends.
 */
package ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntRangeIterator implements Iterator {
    public final int end;
    public boolean hasNext;
    public final int step;
    public int next;

    /**
     * hasNext starts true only if the range is non-empty in the step's direction. For example, (1,
     * 7, 3) yields 1, 4, 7, (5, 1, -2) yields 5, 3, 1, and (5, 1, 1) yields nothing.
     */
    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        this.hasNext = step > 0 ? first <= last : first >= last;
        if (!this.hasNext) {
            // For an empty range, next is moved onto end, so nextInt sees value == end with
            // hasNext false and throws instead of returning first.
            first = last;
        }
        this.next = first;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.hasNext;
    }

    public final int nextInt() {
        int value = this.next;
        // The end value is returned once and clears hasNext; only a second call that lands on end
        // throws.
        if (value == this.end) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        } else {
            this.next = this.step + value;
        }
        return value;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.Iterator
    public final Object next() {
        return Integer.valueOf(nextInt());
    }
}
