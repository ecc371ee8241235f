/*
 * Posted with a pair of byte counts to push download progress into the UpdateManager's current
 * download dialog, switching its bar between a percentage and indeterminate mode.
 */
package app.player;

import android.app.Dialog;
import android.widget.ProgressBar;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadProgressUpdater implements Runnable {
    public final long totalBytes;
    public final long downloadedBytes;
    public final UpdateManager owner;

    public DownloadProgressUpdater(long j, long j2, UpdateManager updateManager) {
        this.totalBytes = j;
        this.downloadedBytes = j2;
        this.owner = updateManager;
    }

    @Override
    public final void run() {
        UpdateManager updateManager = this.owner;
        Intrinsics.checkNotNullParameter(updateManager, "this$0");
        long j = this.totalBytes;

        // Percent is downloaded*100/total, cast to int and clamped to 0..100; for example, 750,000
        // of 3,000,000 bytes gives 25. A total of 0 or less yields -1, which switches the bar to
        // indeterminate below.
        int clamp = j > 0 ? kotlin.ranges.RangesKt.coerceIn((int) ((this.downloadedBytes * 100) / j), 0, 100) : -1;
        Dialog downloadDialog = updateManager.downloadDialog;
        // Once the dialog has been cleared, for example by the error path in UpdateMessageTask, a
        // late update does nothing.
        if (downloadDialog == null) {
            return;
        }
        // Looked up by the id that UpdatePromptListener assigns to the bar it builds.
        ProgressBar progressBar = (ProgressBar) downloadDialog.findViewById(2131394305);
        if (progressBar == null) {
            return;
        }
        progressBar.setIndeterminate(clamp < 0);
        if (clamp >= 0) {
            progressBar.setProgress(clamp);
        }
    }
}
