/*
 * Limits a TakeSequence to its first count items, pulling lazily from the wrapped sequence's
 * iterator and counting left down on each next().
 */
package collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

import sequences.TakeSequence;

public final class TakeIterator implements Iterator {
    public int left;
    public final Iterator iterator;

    public TakeIterator(TakeSequence sequence) {
        this.left = sequence.count;
        this.iterator = sequence.sequence.iterator();
    }

    @Override
    public final boolean hasNext() {
        // Either limit ends iteration: after count items, or earlier if the source runs out; a
        // count of 0 yields nothing.
        return this.left > 0 && this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        // Past the limit this throws even when the source has more items.
        if (this.left == 0) {
            throw new NoSuchElementException();
        }
        this.left--;
        return this.iterator.next();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
