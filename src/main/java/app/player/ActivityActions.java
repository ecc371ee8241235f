/*
 * Runnable that performs one of three actions on the JsBridge host's activity, picked by mode.
 * Mode 0 reloads AppConstants.APP_URL in the web view with one extra request header, mode 1
 * finishes the activity, and any other value checks for updates.
 */
package app.player;

import pairs.Header;
import collections.HeaderMaps;
import com.telrinix.pro.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityActions implements Runnable {

    public final JsBridge host;
    public final int mode;

    public ActivityActions(JsBridge host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                JsBridge bridge = this.host;
                Intrinsics.checkNotNullParameter(bridge, "this$0");
                MainActivity activity = bridge.activity;
                activity.getWebView().loadUrl(AppConstants.APP_URL, HeaderMaps.toHeaders(new Header("X-FLY-APP", "android-fly-pro")));
                break;
            }
            case 1: {
                JsBridge bridge = this.host;
                Intrinsics.checkNotNullParameter(bridge, "this$0");
                bridge.activity.finish();
                break;
            }
            default: {
                JsBridge bridge = this.host;
                Intrinsics.checkNotNullParameter(bridge, "this$0");
                MainActivity activity = bridge.activity;
                // The UpdateManager is created on the first update request and stored on the
                // activity, so later runs reuse the same instance.
                if (activity.updater == null) {
                    activity.updater = new UpdateManager(activity);
                }
                UpdateManager updater = activity.updater;
                if (updater != null) {
                    updater.checkForUpdates(true);
                }
                break;
            }
        }
    }
}
