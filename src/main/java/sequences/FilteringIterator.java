/*
 * Lazily yields the items of a mapped sequence that pass the NOT_EMPTY test, looking ahead by at
 * most one item. hasNext and next compute the next match only when state is -1. Repeated hasNext
 * calls therefore consume nothing, and next alone hands the item over and resets the lookahead.
 */
package sequences;

import core.FilteringSequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.player.StringFunction;
import transform.TransformingSequence;

public final class FilteringIterator implements Iterator {
    public final FilteringSequence source;
    public final Iterator iterator;
    public Object nextItem;
    // -1: not computed yet, 0: exhausted, 1: nextItem is ready
    public int state;

    public FilteringIterator(FilteringSequence filteringSequence) {
        this.source = filteringSequence;
        // Wraps the source's sequence so each item is mapped before the filter sees it.
        TransformingSequence sequence = (TransformingSequence) filteringSequence.sequence;
        this.iterator = new MappingIterator(sequence);
        this.state = -1;
    }

    /**
     * Pulls mapped items until one passes. The test is always the fixed NOT_EMPTY function, and
     * source.getClass() only throws if source is null. When the inner iterator runs dry, state
     * becomes 0 and stays there.
     */
    public final void computeNext() {
        while (true) {
            Iterator it = this.iterator;
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            this.source.getClass();
            if ((Boolean) StringFunction.NOT_EMPTY.invoke(next)) {
                nextItem = next;
                state = 1;
                return;
            }
        }
        state = 0;
    }

    @Override
    public final boolean hasNext() {
        if (state == -1) {
            computeNext();
        }
        return state == 1;
    }

    @Override
    public final Object next() {
        if (state == -1) {
            computeNext();
        }
        if (state == 0) {
            throw new NoSuchElementException();
        }
        Object item = this.nextItem;
        // Dropping the held reference and resetting state to -1 makes the following hasNext or
        // next fetch a fresh item.
        this.nextItem = null;
        state = -1;
        return item;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
