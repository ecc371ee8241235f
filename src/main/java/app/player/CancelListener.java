package app.player;

import android.content.DialogInterface;

/**
 * Cancelling the download dialog by back or outside touch calls reset(false). The CANCEL button
 * passes true instead.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final UpdateManager owner;

    public CancelListener(UpdateManager updateManager) {
        this.owner = updateManager;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        UpdateManager manager = this.owner;
        regex.Intrinsics.checkNotNullParameter("this$0", manager);
        manager.reset(false);
    }
}
