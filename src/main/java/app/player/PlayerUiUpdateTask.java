/*
 * Runnable that updates the live-TV channel UI of a MainActivity in one of two modes, chosen by
 * kind. Both modes write only the overlay texts that changed, clamp progress to 0..100, and post a
 * resize of the progress fill onto the track view. They load the channel logo with Glide, using
 * the activity's loadedLogoUrl field to skip repeat loads. They finish by showing the channel info
 * or, if it is already visible, rescheduling its hide. The expand mode also hides the system bars,
 * stretches the player view to full screen and tells the page in the activity's WebView that it is
 * in fullscreen live TV.
 */
package app.player;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrinix.pro.MainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.lang.ref.WeakReference;

import androidx.core.view.WindowInsetsControllerCompat;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerUiUpdateTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final int progress;
    public final String epgNow;
    public final String epgNext;
    public final String title;
    public final String number;
    public final String logo;

    /**
     * kind comes last and selects the mode in run. All string arguments must be non-null, because
     * run checks them before any UI work.
     */
    public PlayerUiUpdateTask(MainActivity activity, int progress, String title, String epgNow, String epgNext, String number, String logo, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.progress = progress;
        this.title = title;
        this.epgNow = epgNow;
        this.epgNext = epgNext;
        this.number = number;
        this.logo = logo;
    }

    @Override
    public final void run() {
        // kind 0 refreshes the channel overlay, any other kind expands the player to fullscreen
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                int i = this.progress;
                WeakReference weakReference = MainActivity.currentActivity;
                // These checks run before any view is touched, so a null field throws out of run
                // at once.
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(this.title, "$name");
                Intrinsics.checkNotNullParameter(this.epgNow, "$epgNow");
                Intrinsics.checkNotNullParameter(this.epgNext, "$epgNext");
                Intrinsics.checkNotNullParameter(this.number, "$number");
                Intrinsics.checkNotNullParameter(this.logo, "$logo");
                // Outside fullscreen live mode, or before the overlay exists, this mode does
                // nothing.
                if (mainActivity.fullscreenLive && mainActivity.overlay != null) {
                    TextView textView = mainActivity.titleView;
                    // Each text is compared first so an unchanged value does not trigger a
                    // redundant setText.
                    if (textView != null && !Intrinsics.areEqual(textView.getText().toString(), this.title)) {
                        textView.setText(this.title);
                    }
                    TextView textView2 = mainActivity.epgNowView;
                    if (textView2 != null && !Intrinsics.areEqual(textView2.getText().toString(), this.epgNow)) {
                        textView2.setText(this.epgNow);
                    }
                    TextView textView3 = mainActivity.epgNextView;
                    if (textView3 != null && !Intrinsics.areEqual(textView3.getText().toString(), this.epgNext)) {
                        textView3.setText(this.epgNext);
                    }
                    // Clamping bounds the value seen by the mapping below. Example: 150 becomes
                    // 100 and -5 becomes 0.
                    int j = kotlin.ranges.RangesKt.coerceIn(i, 0, 100);
                    final View view = mainActivity.progressTrack;
                    if (view != null) {
                        final View view2 = mainActivity.progressFill;
                        if (view2 != null) {
                            // Posting defers the resize, so the track width is read when the
                            // runnable runs on the view's queue rather than now.
                            view.post(new Runnable() {
                                @Override
                                public final void run() {
                                    double d;
                                    View bar = view;
                                    int i2 = j;
                                    View fill = view2;
                                    Intrinsics.checkNotNullParameter(bar, "$bar");
                                    Intrinsics.checkNotNullParameter(fill, "$fill");
                                    ViewGroup.LayoutParams layoutParams = fill.getLayoutParams();
                                    // Three linear pieces, and a negative value gives factor 0.
                                    // Divided by 12.8, the value at 100, it is a fraction of the
                                    // track width. Example: 20 gives 1.3, 60 gives 4.9 and 80
                                    // gives 9.0, that is 10%, 38% and 70% of the track width.
                                    if (i2 >= 0 && i2 < 51) {
                                        d = i2 * 0.065d;
                                    } else if (i2 > 50 && i2 < 71) {
                                        d = (i2 * 0.16d) - 4.7d;
                                    } else {
                                        d = i2 > 70 ? (i2 * 0.19d) - 6.2d : 0.0d;
                                    }
                                    // Example: on a 640 px track, a value of 60 gives 640 * 4.9 /
                                    // 12.8 = 245 px, and 100 gives the full 640 px.
                                    layoutParams.width = (int) Math.round(bar.getWidth() * d / 12.8d);
                                    fill.setLayoutParams(layoutParams);
                                }
                            });
                        }
                    }
                    TextView textView4 = mainActivity.numberView;
                    if (textView4 != null && !Intrinsics.areEqual(textView4.getText().toString(), this.number)) {
                        textView4.setText(this.number);
                    }
                    ImageView imageView = mainActivity.logoView;
                    if (imageView != null) {
                        try {
                            String str = this.logo;
                            // loadedLogoUrl remembers the logo last requested, so an unchanged logo
                            // is not loaded again.
                            if (str.length() > 0) {
                                if (!str.equals(mainActivity.loadedLogoUrl)) {
                                    mainActivity.loadedLogoUrl = str;
                                    // The logo is decoded at 90 by 90 for this overlay refresh.
                                    Glide.with(mainActivity).load(str).fitCenter().override(90, 90).dontTransform().autoClone().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false).dontAnimate().into(imageView);
                                }
                            } else if (mainActivity.loadedLogoUrl != null) {
                                mainActivity.loadedLogoUrl = null;
                                Glide.with(mainActivity).clear(imageView);
                                imageView.setImageDrawable(null);
                            }
                        } catch (Exception e2) {
                            // After a failure loadedLogoUrl is reset, so the next update with the
                            // same logo tries to load it again.
                            Log.e("FLY", "Overlay logo load error", e2);
                            try {
                                Glide.with(mainActivity).clear(imageView);
                            } catch (Exception unused) {
                            }
                            imageView.setImageDrawable(null);
                            mainActivity.loadedLogoUrl = null;
                        }
                    }
                    // If the info panel is already showing, only its hide timer is restarted;
                    // otherwise it is shown.
                    if (mainActivity.infoVisible) {
                        mainActivity.scheduleChannelInfoHide();
                    } else {
                        mainActivity.showChannelInfo();
                    }
                }
                return;
            default:
                // The expand mode; everything after the null checks is inside a try, so a failure
                // is logged as an expand error.
                MainActivity mainActivity2 = this.activity;
                int i2 = this.progress;
                WeakReference weakReference2 = MainActivity.currentActivity;
                Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
                Intrinsics.checkNotNullParameter(this.title, "$title");
                Intrinsics.checkNotNullParameter(this.epgNow, "$epgNow");
                Intrinsics.checkNotNullParameter(this.epgNext, "$epgNext");
                Intrinsics.checkNotNullParameter(this.number, "$number");
                Intrinsics.checkNotNullParameter(this.logo, "$logo");
                try {
                    mainActivity2.ensurePlayerView();
                    mainActivity2.ensureFullscreenOverlay();
                    StyledPlayerView styledPlayerView2 = mainActivity2.playerView;
                    // If playerView is still null after ensurePlayerView, the whole expansion,
                    // including the script call, is skipped.
                    if (styledPlayerView2 != null) {
                        mainActivity2.fullscreenLive = true;
                        WindowInsetsControllerCompat playerController = mainActivity2.controller;
                        // A null controller throws UninitializedPropertyAccessException, which the
                        // outer catch logs. The remaining steps do not run.
                        if (playerController == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("controller");
                            throw null;
                        }
                        // The status and navigation bars are hidden before the view is stretched
                        // to full screen.
                        playerController.hide(androidx.core.view.WindowInsetsCompat.Type.systemBars());
                        // -1 is MATCH_PARENT. The view's position and scale are reset to fill the
                        // frame, and the built-in controller is turned off.
                        FrameLayout.LayoutParams newFullScreenLayoutParams = new FrameLayout.LayoutParams(-1, -1);
                        styledPlayerView2.setLayoutParams(newFullScreenLayoutParams);
                        styledPlayerView2.requestLayout();
                        styledPlayerView2.setX(0.0f);
                        styledPlayerView2.setY(0.0f);
                        styledPlayerView2.setScaleX(1.0f);
                        styledPlayerView2.setScaleY(1.0f);
                        styledPlayerView2.setUseController(false);
                        styledPlayerView2.bringToFront();
                        View view4 = mainActivity2.overlay;
                        if (view4 != null) {
                            // 0 is View.VISIBLE. The overlay is shown and raised above the player
                            // view, and the focus buttons are raised later so they sit on top of
                            // both.
                            view4.setVisibility(0);
                            view4.bringToFront();
                        }
                        TextView textView5 = mainActivity2.titleView;
                        if (textView5 != null && !Intrinsics.areEqual(textView5.getText().toString(), this.title)) {
                            textView5.setText(this.title);
                        }
                        View view5 = mainActivity2.focusButtons;
                        if (view5 != null) {
                            view5.bringToFront();
                        }
                        TextView textView6 = mainActivity2.epgNowView;
                        if (textView6 != null && !Intrinsics.areEqual(textView6.getText().toString(), this.epgNow)) {
                            textView6.setText(this.epgNow);
                        }
                        TextView textView7 = mainActivity2.epgNextView;
                        if (textView7 != null && !Intrinsics.areEqual(textView7.getText().toString(), this.epgNext)) {
                            textView7.setText(this.epgNext);
                        }
                        int j2 = kotlin.ranges.RangesKt.coerceIn(i2, 0, 100);
                        final View view6 = mainActivity2.progressTrack;
                        if (view6 != null) {
                            final View view7 = mainActivity2.progressFill;
                            if (view7 != null) {
                                view6.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        double d;
                                        View bar = view6;
                                        int i22 = j2;
                                        View fill = view7;
                                        Intrinsics.checkNotNullParameter(bar, "$bar");
                                        Intrinsics.checkNotNullParameter(fill, "$fill");
                                        ViewGroup.LayoutParams layoutParams = fill.getLayoutParams();
                                        // The same three-piece mapping as in the refresh mode.
                                        // Example: 30 gives 1.95, and on a 640 px track that is
                                        // 97.5, which rounds to 98 px.
                                        if (i22 >= 0 && i22 < 51) {
                                            d = i22 * 0.065d;
                                        } else if (i22 > 50 && i22 < 71) {
                                            d = (i22 * 0.16d) - 4.7d;
                                        } else {
                                            d = i22 > 70 ? (i22 * 0.19d) - 6.2d : 0.0d;
                                        }
                                        layoutParams.width = (int) Math.round(bar.getWidth() * d / 12.8d);
                                        fill.setLayoutParams(layoutParams);
                                    }
                                });
                            }
                        }
                        TextView textView8 = mainActivity2.numberView;
                        if (textView8 != null && !Intrinsics.areEqual(textView8.getText().toString(), this.number)) {
                            textView8.setText(this.number);
                        }
                        // Called with 0 after the texts and progress are set and before the logo
                        // is loaded.
                        mainActivity2.retryVideoHeight(0);
                        ImageView imageView2 = mainActivity2.logoView;
                        if (imageView2 != null) {
                            try {
                                String str2 = this.logo;
                                if (str2.length() > 0) {
                                    if (!str2.equals(mainActivity2.loadedLogoUrl)) {
                                        mainActivity2.loadedLogoUrl = str2;
                                        // Here the logo is decoded at 80 by 80, smaller than in
                                        // the refresh mode.
                                        Glide.with(mainActivity2).load(str2).fitCenter().override(80, 80).dontTransform().autoClone().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false).dontAnimate().into(imageView2);
                                    }
                                } else if (mainActivity2.loadedLogoUrl != null) {
                                    mainActivity2.loadedLogoUrl = null;
                                    Glide.with(mainActivity2).clear(imageView2);
                                    imageView2.setImageDrawable(null);
                                }
                            } catch (Exception e3) {
                                // A failed load resets loadedLogoUrl so a later update retries it.
                                Log.e("FLY", "Logo load error", e3);
                                try {
                                    Glide.with(mainActivity2).clear(imageView2);
                                } catch (Exception unused2) {
                                }
                                imageView2.setImageDrawable(null);
                                mainActivity2.loadedLogoUrl = null;
                            }
                        }
                        // The same show-or-reschedule step as the refresh mode.
                        if (mainActivity2.infoVisible) {
                            mainActivity2.scheduleChannelInfoHide();
                        } else {
                            mainActivity2.showChannelInfo();
                        }
                        // The script sets window.isFullscreen, a page-level isFullscreen if one is
                        // declared, and window.currentView to 'livetv'. Its own try and catch keep
                        // a script error in the page console. No result callback is passed.
                        mainActivity2.getWebView().evaluateJavascript("try {\n    window.isFullscreen = true;\n    if (typeof isFullscreen !== 'undefined') {\n        isFullscreen = true;\n    }\n    window.currentView = 'livetv';\n\n} catch(e) {\n    console.log('EPG start error', e);\n}", null);
                    }
                    return;
                } catch (Exception e4) {
                    Log.e("FLY", "expand error", e4);
                    return;
                }
        }
    }
}
