package sequences;

/**
 * Adds nothing of its own.
 */
public abstract class BaseSequence {
}
