package sequences;

/**
 * Adds nothing of its own; everything comes from its superclass.
 */
public abstract class BaseSequence extends com.bumptech.glide.c_2 {
}
