/*
 * Immutable pair of a source sequence and a transformer that together describe a mapped sequence;
 * both are typed as Object, so nothing here checks that they hold the types their comments name.
 */
package transform;

public final class TransformingSequence {
    /**
     * An ItemSequence.
     */
    public final Object sequence;
    /**
     * A Lambda that is a Mapper; MappingIterator applies it to each item.
     */
    public final Object transformer;

    public TransformingSequence(Object sequence, Object transformer) {
        this.sequence = sequence;
        this.transformer = transformer;
    }
}
