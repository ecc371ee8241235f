/*
 * Walks the pieces of a TextChunks' input lazily, one substring per next call; the only state kept
 * between calls is where the next piece starts.
 */
package text;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Empty pieces are kept: "a,,b" on ',' gives "a", "", "b", and "" gives one empty piece.
 */
public final class ChunkIterator implements Iterator {
    public final TextChunks chunks;
    // -1 once the last piece was returned
    public int nextStart;

    /**
     * nextStart begins at its default of 0, so a fresh iterator always has at least one piece,
     * even for empty input.
     */
    public ChunkIterator(TextChunks chunks) {
        this.chunks = chunks;
    }

    @Override
    public final boolean hasNext() {
        return this.nextStart != -1;
    }

    @Override
    public final Object next() {
        int start = this.nextStart;
        if (start == -1) {
            throw new NoSuchElementException();
        }
        String text = this.chunks.input.toString();
        // The input is converted to a String on every call, and the search starts at the saved
        // offset. E.g. "a,b" on ',': the first call finds ',' at 1, returns "a" and sets nextStart
        // to 2; the second finds none, returns "b" and sets -1.
        int end = text.indexOf(this.chunks.delimiter, start);
        if (end == -1) {
            end = text.length();
            this.nextStart = -1;
        } else {
            this.nextStart = end + 1;
        }
        return text.substring(start, end);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
