package app.player;

public final class UpdateTask implements Runnable {
    public final int mode;
    public final UpdateManager owner;

    public UpdateTask(UpdateManager updateManager, int i) {
        this.mode = i;
        this.owner = updateManager;
    }

    /**
     * Mode 0 shows the deferred update only when shouldShowMini allows it, and clears pendingInfo
     * first so it shows once. Every other mode shows the info dialog.
     */
    @Override
    public final void run() {
        UpdateManager manager = this.owner;
        switch (this.mode) {
            case 0:
                regex.Intrinsics.checkNotNullParameter("this$0", manager);
                UpdateInfo info = manager.pendingInfo;
                if (info != null && manager.activity.shouldShowMini()) {
                    manager.pendingInfo = null;
                    manager.showUpdateDialog(info);
                }
                return;
            case 1:
                regex.Intrinsics.checkNotNullParameter("this$0", manager);
                UpdateManager.showInfoDialog(manager);
                return;
            default:
                regex.Intrinsics.checkNotNullParameter("this$0", manager);
                UpdateManager.showInfoDialog(manager);
                return;
        }
    }
}
