/*
 * A holder for one sequence, kept untyped as Object.
 */
package core;

public final class FilteringSequence {
    /**
     * The TransformingSequence whose mapped items FilteringIterator filters.
     */
    public Object sequence;
}
