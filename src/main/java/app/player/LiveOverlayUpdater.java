/*
 * Fills the live-channel overlay of PlayerActivityExo with the channel number, name and now/next
 * programme text, fades it in, and schedules its own hiding. Each run first removes the hide task
 * stored by the previous run. It then posts PlayerActionTask action 9 after 3.5 s and stores it in
 * liveOverlayHideTask, so repeated runs restart the timer instead of stacking hides. It changes
 * views, so it must run on the UI thread.
 */
package app.player;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.telrinix.pro.PlayerActivityExo;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LiveOverlayUpdater implements Runnable {
    public final PlayerActivityExo player;
    public final String epgNow;
    public final String epgNext;
    public final String name;
    public final String number;

    public LiveOverlayUpdater(PlayerActivityExo playerActivityExo, String str, String str2, String str3, String str4) {
        this.player = playerActivityExo;
        this.epgNow = str;
        this.epgNext = str2;
        this.number = str3;
        this.name = str4;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WeakReference<PlayerActivityExo> weakReference = PlayerActivityExo.activityRef;
        PlayerActivityExo playerActivityExo = this.player;
        // The captured activity and all four strings must be non-null. A null one fails here,
        // before any view changes.
        Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
        String str = this.epgNow;
        Intrinsics.checkNotNullParameter(str, "$epgNow");
        String str2 = this.epgNext;
        Intrinsics.checkNotNullParameter(str2, "$epgNext");
        String str3 = this.number;
        Intrinsics.checkNotNullParameter(str3, "$number");
        String str4 = this.name;
        Intrinsics.checkNotNullParameter(str4, "$name");
        PlayerActionTask playerActionTask = playerActivityExo.liveOverlayHideTask;
        Handler handler = playerActivityExo.mainHandler;
        if (playerActionTask != null) {
            handler.removeCallbacks(playerActionTask);
        }
        TextView textView = playerActivityExo.qualityTextView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("qualityTextView");
            throw null;
        }
        // The quality label is rewritten on every show, along with the overlay text.
        textView.setText(playerActivityExo.qualityLabel);
        String obj = StringsKt.trim(str).toString();
        String obj2 = StringsKt.trim(str2).toString();
        TextView textView2 = playerActivityExo.liveOverlayText;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("liveOverlayText");
            throw null;
        }
        // Example: number "7", name "News", now " Match " and next "Weather" give "7  News\nNow:
        // Match\nNext: Weather", with two spaces after the number and trimmed EPG text.
        textView2.setText(str3 + "  " + str4 + "\nNow: " + obj + "\nNext: " + obj2);
        View view = playerActivityExo.liveOverlay;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("liveOverlay");
            throw null;
        }
        // Alpha is set to zero before the view is made visible, so the 150 ms fade always starts
        // from fully transparent.
        view.setAlpha(0.0f);
        View view2 = playerActivityExo.liveOverlay;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("liveOverlay");
            throw null;
        }
        view2.setVisibility(0);
        View view3 = playerActivityExo.liveOverlay;
        if (view3 != null) {
            view3.animate().alpha(1.0f).setDuration(150L).start();
            PlayerActionTask playerActionTask2 = new PlayerActionTask(playerActivityExo, 9);
            handler.postDelayed(playerActionTask2, 3500L);
            // Kept on the activity so the next run can remove this pending hide before posting its
            // own.
            playerActivityExo.liveOverlayHideTask = playerActionTask2;
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("liveOverlay");
        throw null;
    }
}
