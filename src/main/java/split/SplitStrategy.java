/*
 * Immutable holder of the CharPredicate that decides which characters separate pieces when text is
 * split.
 */
package split;

import app.text.CharPredicate;

/**
 * Holds the matcher of the separator; SplitIterator expects a SingleCharPredicate.
 */
public final class SplitStrategy {
    public final CharPredicate matcher;

    public SplitStrategy(CharPredicate matcher) {
        this.matcher = matcher;
    }
}
