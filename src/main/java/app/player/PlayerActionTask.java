/*
 * Runs one of many small deferred actions on PlayerActivityExo, chosen by the number fixed at
 * construction. The activity posts these to its Handler, through view postDelayed, or as animation
 * end actions. Several actions chain: a fade-out action (9, 10 or 18) starts a short alpha
 * animation whose end action is a new instance (12, 4 or 8) that hides the view. Action 14 shows
 * the episode strip and locks the controls, and action 15 undoes it. Action 19 rebuilds a stalled
 * player, 21 and 22 close the activity, and any number outside 0–22 reinitialises playback.
 */
package app.player;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.telrinix.pro.PlayerActivityExo;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerActionTask implements Runnable {
    // Selects which action run() performs.
    public final int actionId;
    /**
     * The activity every action reads and changes. It is held strongly, so a posted task keeps it
     * reachable until the task runs or is removed.
     */
    public final PlayerActivityExo player;

    /**
     * The activity is not checked here. Each action checks it for null on entry instead, so a null
     * activity only fails when the task runs.
     */
    public PlayerActionTask(PlayerActivityExo playerActivityExo, int i) {
        this.actionId = i;
        this.player = playerActivityExo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PlayerActivityExo playerActivityExo = this.player;
        switch (this.actionId) {
            // Action 0: for live content only, removes the play/pause button from the layout
            // (GONE). Other content types, or a layout without the button, leave things untouched.
            case 0:
                WeakReference<PlayerActivityExo> weakReference = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                if (Intrinsics.areEqual(playerActivityExo.contentType, "live")) {
                    View view = playerActivityExo.playerView;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("playerView");
                        throw null;
                    }
                    // findViewById returns null when the layout has no view with this id, so each
                    // lookup is checked before use.
                    View findViewById = view.findViewById(R.id.exo_play_pause);
                    if (findViewById == null) {
                        return;
                    }
                    findViewById.setVisibility(8);
                    return;
                }
                return;
            // Action 1: returns the progress bar to normal scale on both axes. Nothing happens if
            // the layout has no progress bar.
            case 1:
                WeakReference<PlayerActivityExo> weakReference2 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                View view2 = playerActivityExo.playerView;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playerView");
                    throw null;
                }
                View progressView = view2.findViewById(R.id.exo_progress);
                if (progressView == null) {
                    return;
                }
                progressView.setScaleX(1.0f);
                progressView.setScaleY(1.0f);
                return;
            // Action 2: moves focus to play/pause only while the activity is alive, the controller
            // is fully shown and episode focus mode is off. Otherwise it does nothing, so a late
            // post after the activity finishes, or after the strip takes focus, has no effect.
            case 2:
                WeakReference<PlayerActivityExo> weakReference3 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                if (playerActivityExo.isFinishing() || playerActivityExo.isDestroyed()) {
                    return;
                }
                StyledPlayerView styledPlayerView = playerActivityExo.playerView;
                if (styledPlayerView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playerView");
                    throw null;
                } else if (!styledPlayerView.isControllerFullyVisible() || playerActivityExo.episodeFocusMode) {
                    return;
                } else {
                    View view3 = playerActivityExo.playerView;
                    if (view3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("playerView");
                        throw null;
                    }
                    View findViewById2 = view3.findViewById(R.id.exo_play_pause);
                    if (findViewById2 == null) {
                        return;
                    }
                    findViewById2.requestFocus();
                    return;
                }
            // Action 3: clears focusRestoreTask. Action 14 posts it one second after its focus
            // retries, so the field only points at a task while that window is open.
            case 3:
                WeakReference<PlayerActivityExo> weakReference4 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                playerActivityExo.focusRestoreTask = null;
                return;
            // Action 4: end step of action 10's fade. It hides the seek feedback and resets
            // seekOffsetMs to 0, so the next seek starts from zero.
            case 4:
                WeakReference<PlayerActivityExo> weakReference5 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                View view4 = playerActivityExo.seekFeedbackView;
                if (view4 != null) {
                    view4.setVisibility(8);
                    playerActivityExo.seekOffsetMs = 0L;
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("seekFeedbackView");
                throw null;
            // Action 5: hides the trailer overlay. Unlike most views here, it may be absent, in
            // which case nothing happens.
            case 5:
                WeakReference<PlayerActivityExo> weakReference6 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                View view5 = playerActivityExo.trailerOverlay;
                if (view5 == null) {
                    return;
                }
                view5.setVisibility(8);
                return;
            // Actions 6 and 16 are identical: both recompute the up-arrow visibility.
            case 6:
                WeakReference<PlayerActivityExo> weakReference7 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                playerActivityExo.updateUpArrowVisibility();
                return;
            // Action 7: only clears the live-overlay-shown flag; no view changes.
            case 7:
                WeakReference<PlayerActivityExo> weakReference8 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                playerActivityExo.isLiveOverlayShown = false;
                return;
            // Action 8: end step of action 18's fade. It hides the popup container and throws if
            // that was never set.
            case 8:
                WeakReference<PlayerActivityExo> weakReference9 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                View view6 = playerActivityExo.popupContainer;
                if (view6 != null) {
                    view6.setVisibility(8);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("popupContainer");
                throw null;
            // Action 9: fades the live overlay to transparent over 150 ms, then action 12 hides
            // it. LiveOverlayUpdater posts this 3.5 s after showing the overlay.
            case 9:
                WeakReference<PlayerActivityExo> weakReference10 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                View view7 = playerActivityExo.liveOverlay;
                if (view7 != null) {
                    view7.animate().alpha(0.0f).setDuration(150L).withEndAction(new PlayerActionTask(playerActivityExo, 12)).start();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("liveOverlay");
                throw null;
            // Action 10: fades the seek feedback over 160 ms, then action 4 hides it and resets
            // the offset.
            case 10:
                WeakReference<PlayerActivityExo> weakReference11 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                View view8 = playerActivityExo.seekFeedbackView;
                if (view8 != null) {
                    view8.animate().alpha(0.0f).setDuration(160L).withEndAction(new PlayerActionTask(playerActivityExo, 4)).start();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("seekFeedbackView");
                throw null;
            // Action 11: the same focus step as action 2 but without the episode-focus check, so
            // it takes focus even while episodeFocusMode is set.
            case 11:
                WeakReference<PlayerActivityExo> weakReference12 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                if (playerActivityExo.isFinishing() || playerActivityExo.isDestroyed()) {
                    return;
                }
                StyledPlayerView styledPlayerView2 = playerActivityExo.playerView;
                if (styledPlayerView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playerView");
                    throw null;
                } else if (!styledPlayerView2.isControllerFullyVisible()) {
                    return;
                } else {
                    View view9 = playerActivityExo.playerView;
                    if (view9 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("playerView");
                        throw null;
                    }
                    View findViewById3 = view9.findViewById(R.id.exo_play_pause);
                    if (findViewById3 == null) {
                        return;
                    }
                    findViewById3.requestFocus();
                    return;
                }
            // Action 12: end step of action 9. It sets the live overlay to GONE, so it no longer
            // takes layout space.
            case 12:
                WeakReference<PlayerActivityExo> weakReference13 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                View view10 = playerActivityExo.liveOverlay;
                if (view10 != null) {
                    view10.setVisibility(8);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("liveOverlay");
                throw null;
            // Action 13: acts only while the catch-up info panel is visible and both title views
            // exist. It cancels any running title animation and, after 500 ms, runs
            // RetryOrHideTask action 8 with the title container and view.
            case 13:
                WeakReference<PlayerActivityExo> weakReference14 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                View view11 = playerActivityExo.catchupInfoLayout;
                if (view11 == null || view11.getVisibility() != 0) {
                    return;
                }
                View titleView = playerActivityExo.titleView;
                if (titleView == null) {
                    return;
                }
                FrameLayout frameLayout = playerActivityExo.titleContainer;
                if (frameLayout == null) {
                    return;
                }
                playerActivityExo.cancelTitleAnimation();
                RetryOrHideTask titleHideTask = new RetryOrHideTask(frameLayout, titleView, playerActivityExo, 8);
                // Kept on the activity alongside the post, so other code can reach the pending
                // task.
                playerActivityExo.titleHideTask = titleHideTask;
                titleView.postDelayed(titleHideTask, 500L);
                return;
            // Action 14: locks the controls and disables seeking, shows the controller, brings the
            // episode strip and up arrow forward, and puts focus on play/pause.
            case 14:
                WeakReference<PlayerActivityExo> weakReference15 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                playerActivityExo.controlsLocked = true;
                playerActivityExo.isSeekEnabled = false;
                playerActivityExo.episodeFocusMode = false;
                StyledPlayerView styledPlayerView3 = playerActivityExo.playerView;
                if (styledPlayerView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playerView");
                    throw null;
                }
                // The controller auto-hides after 5 s; action 15 sets the same value.
                styledPlayerView3.setControllerShowTimeoutMs(5000);
                StyledPlayerView styledPlayerView4 = playerActivityExo.playerView;
                if (styledPlayerView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playerView");
                    throw null;
                }
                styledPlayerView4.showController();
                // The strip, arrow and catch-up panel are raised in that order, so the panel ends
                // topmost and the strip lowest of the three.
                View view12 = playerActivityExo.episodeScrollView;
                if (view12 != null) {
                    view12.setVisibility(0);
                    view12.bringToFront();
                }
                TextView textView2 = playerActivityExo.upArrowView;
                if (textView2 != null) {
                    textView2.setText("⌃");
                    // The arrow is GONE unless the play button currently has focus.
                    textView2.setVisibility(!playerActivityExo.isPlayButtonFocused() ? 8 : 0);
                    textView2.bringToFront();
                }
                View view13 = playerActivityExo.catchupInfoLayout;
                if (view13 != null) {
                    view13.bringToFront();
                }
                View view14 = playerActivityExo.playerView;
                if (view14 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playerView");
                    throw null;
                }
                View findViewById4 = view14.findViewById(R.id.exo_play_pause);
                if (findViewById4 != null) {
                    findViewById4.requestFocus();
                }
                // For VOD only, action 2 re-requests focus at 80 ms and 220 ms, and action 3 at
                // 1000 ms closes the window. Only the action-3 task is kept in focusRestoreTask,
                // so a repeat call removes that one, while action-2 posts from an earlier call
                // still run.
                if (Intrinsics.areEqual(playerActivityExo.contentType, "vod")) {
                    Runnable runnable = playerActivityExo.focusRestoreTask;
                    Handler handler = playerActivityExo.mainHandler;
                    if (runnable != null) {
                        handler.removeCallbacks(runnable);
                    }
                    PlayerActionTask playerActionTask = new PlayerActionTask(playerActivityExo, 2);
                    // Handler accepts the same Runnable queued twice; removeCallbacks with this
                    // instance would drop both posts.
                    handler.postDelayed(playerActionTask, 80L);
                    handler.postDelayed(playerActionTask, 220L);
                    PlayerActionTask playerActionTask2 = new PlayerActionTask(playerActivityExo, 3);
                    handler.postDelayed(playerActionTask2, 1000L);
                    playerActivityExo.focusRestoreTask = playerActionTask2;
                    return;
                }
                return;
            // Action 15: leaves episode focus mode and points the focused episode at the current
            // one, clamped to 0. For example, a currentEpisodeIndex of -1 gives 0.
            case 15:
                WeakReference<PlayerActivityExo> weakReference16 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                playerActivityExo.episodeFocusMode = false;
                int i = playerActivityExo.currentEpisodeIndex;
                if (i < 0) {
                    i = 0;
                }
                playerActivityExo.focusedEpisodeIndex = i;
                // Reverses action 14: controls unlocked, seeking on, strip and arrow hidden,
                // controller hidden with the same 5 s timeout.
                playerActivityExo.controlsLocked = false;
                playerActivityExo.isSeekEnabled = true;
                View view15 = playerActivityExo.episodeScrollView;
                if (view15 != null) {
                    view15.setVisibility(8);
                }
                TextView textView3 = playerActivityExo.upArrowView;
                if (textView3 != null) {
                    textView3.setVisibility(8);
                }
                // Called after focusedEpisodeIndex is reset, so the refresh sees the new index.
                playerActivityExo.refreshEpisodeStrip();
                StyledPlayerView styledPlayerView5 = playerActivityExo.playerView;
                if (styledPlayerView5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playerView");
                    throw null;
                }
                styledPlayerView5.setControllerShowTimeoutMs(5000);
                StyledPlayerView styledPlayerView6 = playerActivityExo.playerView;
                if (styledPlayerView6 != null) {
                    styledPlayerView6.hideController();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("playerView");
                throw null;
            case 16:
                WeakReference<PlayerActivityExo> weakReference17 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                playerActivityExo.updateUpArrowVisibility();
                return;
            // Action 17: blanks the trailer text if the view exists.
            case 17:
                WeakReference<PlayerActivityExo> weakReference18 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                TextView textView4 = playerActivityExo.trailerTextView;
                if (textView4 == null) {
                    return;
                }
                textView4.setText("");
                return;
            // Action 18: fades the popup over 180 ms, then action 8 hides it.
            case 18:
                WeakReference<PlayerActivityExo> weakReference19 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                View view16 = playerActivityExo.popupContainer;
                if (view16 != null) {
                    view16.animate().alpha(0.0f).setDuration(180L).withEndAction(new PlayerActionTask(playerActivityExo, 8)).start();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("popupContainer");
                throw null;
            // Action 19: TS buffering timeout. It clears the posted flag first, so a new timeout
            // can be scheduled later. While an HLS probe runs, it only logs and leaves the player
            // alone.
            case 19:
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                playerActivityExo.tsBufferTimeoutPosted = false;
                Player player = playerActivityExo.player;
                // State 2 is Player.STATE_BUFFERING. Any other state, or a null player, means
                // nothing is done.
                if (player != null && player.getPlaybackState() == 2) {
                    if (playerActivityExo.hlsProbeRunning) {
                        Log.d("FLY", "TS timeout waiting for active HLS probe");
                        return;
                    }
                    Log.d("FLY", "🔥 TS BUFFER TIMEOUT → RESTART");
                    playerActivityExo.stopProgressTicker();
                    playerActivityExo.cancelPendingTasks();
                    // The listener is detached before stop, so it receives none of the teardown
                    // callbacks. The two try blocks are separate, so a failure here still lets
                    // stop and release run.
                    try {
                        PlaybackListener playbackListener = playerActivityExo.playerListener;
                        if (playbackListener != null) {
                            Player player2 = playerActivityExo.player;
                            if (player2 != null) {
                                player2.removeListener(playbackListener);
                            }
                        }
                    } catch (Exception unused) {
                    }
                    try {
                        Player player3 = playerActivityExo.player;
                        if (player3 != null) {
                            player3.stop();
                        }
                        Player player4 = playerActivityExo.player;
                        if (player4 != null) {
                            player4.release();
                        }
                    } catch (Exception unused2) {
                    }
                    // Both the shared and the activity reference are cleared, so neither points at
                    // the released player when initializePlayer rebuilds with the same stream URL.
                    SharedPlayer.player = null;
                    playerActivityExo.player = null;
                    playerActivityExo.initializePlayer(playerActivityExo.streamUrl);
                    return;
                }
                return;
            // Action 20: redisplays the live info from the activity's current title, EPG now/next
            // text and channel number.
            case 20:
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                playerActivityExo.showLiveInfo(playerActivityExo.displayTitle, playerActivityExo.epgNow, playerActivityExo.epgNext, playerActivityExo.channelNumber);
                return;
            // Actions 21 and 22 both close the activity: 21 through finishSafely, 22 by calling
            // finish directly.
            case 21:
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                WeakReference<PlayerActivityExo> weakReference20 = PlayerActivityExo.activityRef;
                playerActivityExo.finishSafely();
                return;
            case 22:
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                playerActivityExo.finish();
                return;
            // Any other number, such as 23, reinitialises the player with the current stream URL
            // without tearing down an existing one.
            default:
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                playerActivityExo.initializePlayer(playerActivityExo.streamUrl);
                return;
        }
    }
}
