/*
 * Checks two text utilities: a Splitter driven by a SplitStrategy over a one-character predicate,
 * and AndPredicate, which combines character predicates and compares, hashes and prints by its
 * components.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import split.SplitStrategy;

public class SplitterTest {
    @Test
    public void splitsOnOneCharacterKeepingEmptyPieces() {
        Splitter splitter = new Splitter(new SplitStrategy(new SingleCharPredicate(',')));
        // Every separator ends a piece, so two commas in a row give an empty piece and a trailing
        // comma gives a final empty one.
        assertEquals(Arrays.asList("a", "", "b", ""), splitter.split("a,,b,"));
        assertEquals(Collections.singletonList("ab"), splitter.split("ab"));
        // Input with no separator, even empty input, still yields exactly one piece.
        assertEquals(Collections.singletonList(""), splitter.split(""));
    }

    @Test
    public void andPredicateNeedsEveryComponent() {
        SingleCharPredicate isA = new SingleCharPredicate('a');
        AndPredicate both = new AndPredicate(Arrays.asList(isA, NoneCharPredicate.INSTANCE));
        assertTrue(new AndPredicate(Collections.singletonList(isA)).apply('a'));
        assertFalse(both.apply('a'));
        // With no components nothing can fail, so any character is accepted.
        assertTrue(new AndPredicate(Collections.emptyList()).apply('z'));
        AndPredicate same = new AndPredicate(Arrays.asList(isA, NoneCharPredicate.INSTANCE));
        assertEquals(both, same);
        assertEquals(both.hashCode(), same.hashCode());
        assertNotEquals(both, new AndPredicate(Collections.singletonList(isA)));
        // toString lists the components in order, each by its own toString.
        assertEquals("Predicates.and(CharMatcher.is('\\u0061'),CharMatcher.none())", both.toString());
    }
}
