/*
 * Adapts a Mapper callback to Runnable so it can be posted for later execution; run invokes the
 * callback with a null argument whatever the mode.
 */
package app.player;

import functions.Mapper;
import kotlin.jvm.internal.Lambda;

public final class InvokeRunnable implements Runnable {

    public final int mode;
    public final Lambda callback;

    public InvokeRunnable(Mapper callback, int mode) {
        this.mode = mode;
        this.callback = (Lambda) callback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ((Mapper) callback).invoke(null);
                break;
            default:
                ((Mapper) callback).invoke(null);
                break;
        }
    }
}
