/*
 * Sequence of at most the first count items of another, iterated through TakeIterator. A count of
 * 0 is allowed, while a negative count throws IllegalArgumentException in the constructor.
 */
package sequences;

import collections.TakeIterator;

import java.util.Iterator;

public final class TakeSequence implements ItemSequence {
    public final int count;
    public final ItemSequence sequence;

    public TakeSequence(ItemSequence sequence, int count) {
        this.sequence = sequence;
        this.count = count;
        if (count < 0) {
            throw new IllegalArgumentException(("count must be non-negative, but was " + count + '.').toString());
        }
    }

    @Override
    public final Iterator iterator() {
        return new TakeIterator(this);
    }
}
