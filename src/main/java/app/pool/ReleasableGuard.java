/*
 * Once released is set true, checkNotReleased throws IllegalStateException. The field is volatile,
 * so a change is seen across threads.
 */
package app.pool;

public final class ReleasableGuard {
    public volatile boolean released;

    public final void checkNotReleased() {
        if (this.released) {
            throw new IllegalStateException("Already released");
        }
    }
}
