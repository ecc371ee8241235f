package app.update;

/**
 * A request prepared for execution. Callbacks receive the call they belong to; calls.RealCall is
 * the only implementation.
 */
public interface Call {
}
