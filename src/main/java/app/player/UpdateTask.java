package app.player;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateTask implements Runnable {
    public final int mode;
    public final UpdateManager owner;

    public UpdateTask(UpdateManager updateManager, int i) {
        this.mode = i;
        this.owner = updateManager;
    }

    /**
     * Mode 0 shows the deferred update only when canShowDialog allows it, and clears pendingInfo
     * first so it shows once. Every other mode shows the info dialog.
     */
    @Override
    public final void run() {
        UpdateManager manager = this.owner;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(manager, "this$0");
                UpdateInfo info = manager.pendingInfo;
                if (info != null && manager.activity.canShowDialog()) {
                    manager.pendingInfo = null;
                    manager.showUpdateDialog(info);
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(manager, "this$0");
                UpdateManager.showInfoDialog(manager);
                return;
            default:
                Intrinsics.checkNotNullParameter(manager, "this$0");
                UpdateManager.showInfoDialog(manager);
                return;
        }
    }
}
