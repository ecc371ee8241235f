/*
 * Base for iterators over a fixed index range: subclasses supply only elementAt, and the index
 * starts at 0 by field default.
 */
package arrays;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks elementAt(0) to elementAt(size - 1), size being fixed when the iterator is made.
 */
public abstract class IndexIterator implements Iterator {
    public final int size;
    public int index;

    public IndexIterator(int size) {
        this.size = size;
    }

    public abstract Object elementAt(int index);

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // The index advances after the read, so elementAt sees 0 to size - 1; with size 0, next()
        // throws at once.
        return elementAt(this.index++);
    }
}
