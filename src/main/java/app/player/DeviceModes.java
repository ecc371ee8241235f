/*
 * Classifies the device as a TV or a touch device from the current UI mode and the system feature
 * list; isMobileMode is the plain negation of isTv, so the two never disagree.
 */
package app.player;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

public final class DeviceModes {
    /**
     * True on a TV: the UI mode is television or the device has the leanback feature.
     */
    public static boolean isTv(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A null UiModeManager skips this test and leaves the answer to the feature check.
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * True in mobile (touch) mode, that is on anything but a TV.
     */
    public static boolean isMobileMode(Context context) {
        return !isTv(context);
    }
}
