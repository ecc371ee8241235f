/*
 * When the update download dialog is cancelled, this calls reset(false) on the owning
 * UpdateManager. The dialog's CANCEL button goes through ClickAction and passes true instead.
 */
package app.player;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final UpdateManager owner;

    public CancelListener(UpdateManager updateManager) {
        this.owner = updateManager;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        UpdateManager manager = this.owner;
        Intrinsics.checkNotNullParameter(manager, "this$0");
        manager.reset(false);
    }
}
