/*
 * Applies the source's transformer to each item of its inner sequence as it is read. hasNext never
 * invokes the mapper, and each next invokes it once.
 */
package sequences;

import functions.Mapper;
import kotlin.jvm.internal.Lambda;
import transform.TransformingSequence;

import java.util.Iterator;

public final class MappingIterator implements Iterator {
    public final TransformingSequence source;
    public final Iterator iterator;

    public MappingIterator(TransformingSequence sequence) {
        this.source = sequence;
        // The inner iterator is created once here, so each MappingIterator can traverse its
        // sequence only once.
        this.iterator = ((ItemSequence) sequence.sequence).iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        return ((Mapper) (Lambda) source.transformer).invoke(this.iterator.next());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
