/*
 * Makes either a TextChunks or an ArrayList iterable. Kind 0 means TextChunks and any other kind
 * means ArrayList, and each iterator() call builds a new iterator.
 */
package sequences;

import java.util.ArrayList;
import java.util.Iterator;

import text.ChunkIterator;
import text.TextChunks;

public final class SequenceWrapper implements Iterable {
    public final Object source;
    public final int kind;

    public SequenceWrapper(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                {
                    TextChunks chunks = (TextChunks) this.source;
                    return new ChunkIterator(chunks);
                }
            default:
                return ((ArrayList) this.source).iterator();
        }
    }
}
