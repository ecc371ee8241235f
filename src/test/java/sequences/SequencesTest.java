/*
 * Exercises the sequence helpers: TakeSequence's count limit, MappingIterator and
 * FilteringIterator over a TransformingSequence, SequenceUtils.toList for zero, one and many
 * items, SequenceWrapper and IntRangeIterator stepping. Inputs come from of(), and drain()
 * collects any iterator into a list so results compare with plain equals.
 */
package sequences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import app.player.StringFunction;
import collections.EmptyList;
import core.FilteringSequence;
import ranges.IntRangeIterator;
import transform.TransformingSequence;

public class SequencesTest {
    /**
     * Each iterator() call starts fresh over the same array, so one sequence can be walked more
     * than once, as the trimmed sequence is below.
     */
    private static ItemSequence of(Object... items) {
        return () -> Arrays.asList(items).iterator();
    }

    private static List<Object> drain(Iterator<?> iterator) {
        List<Object> out = new ArrayList<>();
        iterator.forEachRemaining(out::add);
        return out;
    }

    @Test
    public void takeSequenceStopsAtItsCount() {
        assertEquals(Arrays.asList(1, 2), SequenceUtils.toList(new TakeSequence(of(1, 2, 3), 2)));
        // A count of zero yields nothing, while a negative count is rejected at construction.
        assertFalse(new TakeSequence(of(1), 0).iterator().hasNext());
        assertThrows(IllegalArgumentException.class, () -> new TakeSequence(of(1), -1));
    }

    @Test
    public void filteringOverMappingDropsEmptyStrings() {
        TransformingSequence trimmed = new TransformingSequence(of(" a ", "  ", "b"), StringFunction.TRIM);
        // TRIM turns the blank "  " into "" rather than dropping it; only the filtering pass over
        // the same sequence removes the empty string.
        assertEquals(Arrays.asList("a", "", "b"), drain(new MappingIterator(trimmed)));
        FilteringSequence filtered = new FilteringSequence();
        filtered.sequence = trimmed;
        assertEquals(Arrays.asList("a", "b"), drain(new FilteringIterator(filtered)));
    }

    @Test
    public void toListForNoneOneAndMany() {
        // Empty input must give the shared EmptyList instance, checked by identity rather than
        // equality.
        assertSame(EmptyList.INSTANCE, SequenceUtils.toList(of()));
        assertEquals(Collections.singletonList("x"), SequenceUtils.toList(of("x")));
        assertEquals(Arrays.asList("x", "y", "z"), SequenceUtils.toList(of("x", "y", "z")));
        ArrayList<String> list = new ArrayList<>(Arrays.asList("p", "q"));
        assertEquals(list, drain(new SequenceWrapper(1, list).iterator()));
    }

    @Test
    public void intRangeIteratorWalksUpDownAndEmpty() {
        // The end bound is inclusive: 0 stepping by 5 gives 0, 5, 10, and a step of -1 walks 3
        // down to 1. A positive step with start above end yields nothing, and nextInt then throws.
        assertEquals(Arrays.asList(0, 5, 10), drain(new IntRangeIterator(0, 10, 5)));
        assertEquals(Arrays.asList(3, 2, 1), drain(new IntRangeIterator(3, 1, -1)));
        IntRangeIterator empty = new IntRangeIterator(5, 1, 1);
        assertFalse(empty.hasNext());
        assertThrows(java.util.NoSuchElementException.class, empty::nextInt);
    }
}
