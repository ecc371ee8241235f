package core;

public final class PlayerController {
    /**
     * The TransformingSequence whose mapped items FilteringIterator filters.
     */
    public Object sequence;
}
