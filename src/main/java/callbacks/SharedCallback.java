/*
 * Holds only its kind tag; it has no other state or methods.
 */
package callbacks;

/**
 * One class for several callbacks, told apart by kind (3: the CachedViewModel factory).
 */
public final class SharedCallback {
    public final int kind;

    public SharedCallback(int kind) {
        this.kind = kind;
    }
}
