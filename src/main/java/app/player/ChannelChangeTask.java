/*
 * Switches live playback in a MainActivity to a new stream URL on whatever thread runs it. It
 * bumps the activity's switch counter and makes sure the player view and fullscreen overlay exist.
 * It reuses or creates the shared ExoPlayer, stretches the view to full screen and fills the
 * overlay with the channel details. It then replaces the activity's player listener with a
 * LiveSwitchListener tagged with the new switch id, and loads and starts a fresh media source.
 * Errors after the null checks are logged, not thrown.
 */
package app.player;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.telrinix.pro.MainActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelChangeTask implements Runnable {
    public final String url;
    public final MainActivity activity;
    public final String contentId;
    public final String epgNext;
    public final String epgNow;
    public final String logo;
    public final int progress;
    public final String title;
    public final String number;

    /**
     * Every string argument must be non-null, because run checks each one before doing any work.
     */
    public ChannelChangeTask(String url, MainActivity activity, String title, String logo, String epgNow, String epgNext, String number, int progress, String contentId) {
        this.url = url;
        this.activity = activity;
        this.title = title;
        this.logo = logo;
        this.epgNow = epgNow;
        this.epgNext = epgNext;
        this.number = number;
        this.progress = progress;
        this.contentId = contentId;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        int i = this.progress;
        WeakReference weakReference = MainActivity.currentActivity;
        // These checks come before the try, so a null field escapes run as a NullPointerException
        // instead of being logged.
        Intrinsics.checkNotNullParameter(this.url, "$url");
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(this.title, "$title");
        Intrinsics.checkNotNullParameter(this.logo, "$logo");
        Intrinsics.checkNotNullParameter(this.epgNow, "$epgNow");
        Intrinsics.checkNotNullParameter(this.epgNext, "$epgNext");
        Intrinsics.checkNotNullParameter(this.number, "$number");
        Intrinsics.checkNotNullParameter(this.contentId, "$contentId");
        try {
            // Does nothing when text.StringChecks.isBlank returns true for url.
            if (!text.StringChecks.isBlank(this.url)) {
                // The counter goes up before anything can return, and its new value goes to the
                // LiveSwitchListener created below. If the player turns out to be null, the
                // counter has still moved on.
                int switchId = ++mainActivity.liveSwitchId;
                mainActivity.ensurePlayerView();
                mainActivity.ensureFullscreenOverlay();
                // The player is created lazily and cached in SharedPlayer.player, so later
                // switches reuse the same instance. A null result stops the switch.
                if (SharedPlayer.player == null) {
                    SharedPlayer.player = mainActivity.getOrCreatePlayer();
                }
                ExoPlayer exoPlayer = SharedPlayer.player;
                if (exoPlayer == null) {
                    return;
                }
                StyledPlayerView styledPlayerView = mainActivity.playerView;
                if (styledPlayerView != null) {
                    styledPlayerView.setPlayer(exoPlayer);
                }
                // videoHeight is reset to 0 for the new channel while the view goes full screen.
                mainActivity.fullscreenLive = true;
                mainActivity.videoHeight = 0;
                StyledPlayerView tuneViewToFullscreen = mainActivity.playerView;
                if (tuneViewToFullscreen != null) {
                    // -1 is MATCH_PARENT for both sides. Any earlier offset or scale on the view
                    // is cleared so it covers the whole frame.
                    tuneViewToFullscreen.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                    tuneViewToFullscreen.requestLayout();
                    tuneViewToFullscreen.setX(0.0f);
                    tuneViewToFullscreen.setY(0.0f);
                    tuneViewToFullscreen.setScaleX(1.0f);
                    tuneViewToFullscreen.setScaleY(1.0f);
                    tuneViewToFullscreen.setVisibility(0);
                    tuneViewToFullscreen.bringToFront();
                    tuneViewToFullscreen.setUseController(false);
                    tuneViewToFullscreen.setKeepContentOnPlayerReset(false);
                    try {
                        // -16777216 is opaque black (0xFF000000). A failure here is ignored so the
                        // switch can go on.
                        tuneViewToFullscreen.setShutterBackgroundColor(-16777216);
                    } catch (Exception unused) {
                    }
                }
                View view = mainActivity.overlay;
                if (view != null) {
                    // The overlay and then the focus buttons are raised after the player view, so
                    // both end up drawn above the video.
                    view.bringToFront();
                }
                View view2 = mainActivity.focusButtons;
                if (view2 != null) {
                    view2.bringToFront();
                }
                mainActivity.showFullscreenPlayer(this.title, this.logo, this.epgNow, this.epgNext, this.number, i);
                try {
                    // The old listener is removed before the new one is added, so only one is
                    // attached to the shared player. The field is cleared even when removal
                    // throws.
                    Player.Listener listener = mainActivity.playerListener;
                    if (listener != null) {
                        exoPlayer.removeListener(listener);
                    }
                    mainActivity.playerListener = null;
                } catch (Exception unused2) {
                }
                mainActivity.playerListener = new LiveSwitchListener(switchId, mainActivity, this.url);
                exoPlayer.addListener(mainActivity.playerListener);
                mainActivity.currentStreamUrl = this.url;
                mainActivity.startLiveChannel(this.url);
                // The data source factory gets the URL, a fixed user agent and false. The media
                // source is built from the same URL.
                BaseMediaSource buildMediaSource = MainActivity.buildMediaSource(this.url, mainActivity.buildDataSourceFactory(this.url, "TelriNixPro/Android", false));
                // Stopping and clearing first drops the old stream. Prepare then starts loading,
                // and play-when-ready starts output at full volume once it is ready.
                exoPlayer.stop();
                exoPlayer.clearMediaItems();
                exoPlayer.setMediaSource(buildMediaSource);
                exoPlayer.prepare();
                exoPlayer.setPlayWhenReady(true);
                exoPlayer.setVolume(1.0f);
                Log.d("FLY", "Live channel changed: " + this.contentId + " " + this.title);
            }
        } catch (Exception e2) {
            Log.e("FLY", "changeLiveChannel error", e2);
        }
    }
}
