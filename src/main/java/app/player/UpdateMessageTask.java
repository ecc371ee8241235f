/*
 * Main-thread message for UpdateManager. Mode 0 shows the text as a long toast, and any other mode
 * closes the download dialog and shows the text through showError.
 */
package app.player;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateMessageTask implements Runnable {
    public final int mode;
    public final UpdateManager owner;
    public final String message;

    public UpdateMessageTask(UpdateManager updateManager, String str, int i) {
        this.mode = i;
        this.owner = updateManager;
        this.message = str;
    }

    @Override
    public final void run() {
        UpdateManager manager = this.owner;
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(manager, "this$0");
                String message = this.message;
                Intrinsics.checkNotNullParameter(message, "$message");
                Activity activity = manager.activity;
                // The toast is skipped once the activity is finishing or destroyed, so a late
                // callback after leaving the screen shows nothing.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                Toast.makeText(activity, message, 1).show();
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(manager, "this$0");
                String message = this.message;
                Intrinsics.checkNotNullParameter(message, "$message");
                Dialog downloadDialog = manager.downloadDialog;
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
                // Clearing the field makes later DownloadProgressUpdater runs find no dialog and
                // return without touching the dismissed views.
                manager.downloadDialog = null;
                manager.showError(message);
                return;
            }
        }
    }
}
