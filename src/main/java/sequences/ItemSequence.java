/*
 * Minimal sequence abstraction whose only operation hands out a raw, untyped Iterator.
 */
package sequences;

import java.util.Iterator;

public interface ItemSequence {
    Iterator iterator();
}
