/*
 * Runnable posted to the player activity's handler, whose mode picks one action. Modes 0 and 2
 * show a popup message, 0 through the activity and 2 directly. Mode 1 confirms that an HLS
 * candidate stream is stable. Mode 3 recovers by full teardown and rebuild, modes 4 and 5
 * re-prepare the existing player with a fresh media source, and any other mode calls
 * initializePlayer directly. The session field carries the message text in modes 0 and 2 and a
 * session token elsewhere. Each recovery mode first checks isCurrentSession, so a task posted for
 * an earlier stream does nothing once the stream has changed.
 */
package app.player;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telrinix.pro.MainActivity;
import com.telrinix.pro.PlayerActivityExo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerTask implements Runnable {
    public final int mode;
    public final PlayerActivityExo activity;
    public final String session;

    public PlayerTask(PlayerActivityExo player, String str, int i) {
        this.mode = i;
        this.activity = player;
        this.session = str;
    }

    @Override
    public final void run() {
        String str = this.session;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(str, "$msg");
                activity.showPopupMessage(str);
                return;
            case 1: {
                WeakReference reference = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(str, "$expectedSession");
                Player player = activity.player;
                // All conditions must hold. The position must have passed hlsCandidateStartPositionMs, so a
                // playing HLS stream that has not advanced is not yet counted as stable.
                if (activity.hlsCandidatePending && player != null && activity.isCurrentSession(str) && PlayerActivityExo.isHlsUrl(activity.streamUrl) && player.isPlaying() && player.getCurrentPosition() > activity.hlsCandidateStartPositionMs) {
                    // Cleared first so this confirmation runs at most once per pending candidate,
                    // even if the task is posted again.
                    activity.hlsCandidatePending = false;
                    MainActivity mainActivity = PlayerActivityExo.mainActivity();
                    if (mainActivity != null) {
                        // The settings change is handed to MainActivity on its UI thread. If that
                        // activity is gone, the candidate is still cleared and only the log line
                        // is written.
                        mainActivity.runOnUiThread(new MainActivityActionTask(mainActivity, 27));
                    }
                    Log.d("FLY", "HLS stable; Settings stream format changed to HLS");
                }
                return;
            }
            case 2: {
                WeakReference reference = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(str, "$msg");
                PlayerActionTask pendingDismiss = activity.dismissTask;
                final Handler handler = activity.mainHandler;
                // A popup already on screen has its pending dismiss removed, so the new message
                // gets its own full 2000 ms instead of vanishing early.
                if (pendingDismiss != null) {
                    handler.removeCallbacks(pendingDismiss);
                }
                activity.dismissTask = null;
                TextView textView = activity.popupTextView;
                if (textView != null) {
                    textView.setText(str);
                    View view2 = activity.popupContainer;
                    if (view2 != null) {
                        // Setting alpha to 0 and making the view VISIBLE before animating gives a
                        // 180 ms fade-in, even when the previous popup was still fully shown.
                        view2.setAlpha(0.0f);
                        View view3 = activity.popupContainer;
                        if (view3 != null) {
                            view3.setVisibility(0);
                            View view4 = activity.popupContainer;
                            if (view4 != null) {
                                view4.animate().alpha(1.0f).setDuration(180).start();
                                // The delayed task is kept in dismissTask so the next popup can
                                // remove it from the handler.
                                PlayerActionTask dismiss = new PlayerActionTask(activity, 18);
                                activity.dismissTask = dismiss;
                                handler.postDelayed(dismiss, 2000);
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("popupContainer");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("popupContainer");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("popupContainer");
                    throw null;
                }
                // Missing popup views throw an uninitialized-property exception instead of
                // silently skipping the message.
                Intrinsics.throwUninitializedPropertyAccessException("popupTextView");
                throw null;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(str, "$localSession");
                WeakReference reference = PlayerActivityExo.activityRef;
                if (!activity.isCurrentSession(str)) {
                    Log.d("FLY", "SKIP not-playing reconnect (session changed)");
                    return;
                }
                Player player = activity.player;
                // No recovery happens when there is no player or it is already playing.
                if (player == null || player.isPlaying()) {
                    return;
                }
                Player currentPlayer = activity.player;
                // STATE_READY (3) means the player is buffered and merely not playing, for example
                // paused, so it is left alone.
                if (currentPlayer != null && currentPlayer.getPlaybackState() == 3) {
                    return;
                }
                // A running HLS probe takes precedence: this task gives up instead of tearing down
                // the TS player under it, and nothing here reschedules it.
                if (activity.hlsProbeRunning) {
                    Log.d("FLY", "Waiting for active HLS probe before TS reconnect");
                    return;
                }
                Log.d("FLY", "NOT PLAYING FALLBACK → RECONNECT");
                // The tick loop and pending tasks are stopped before teardown so none of them acts
                // on a player that is about to be released.
                activity.stopProgressTicker();
                activity.cancelPendingTasks();
                try {
                    // The listener is detached before stop and release so the teardown's own state
                    // changes do not reach it. Failures in either block are swallowed so recovery
                    // still reaches initializePlayer.
                    PlaybackListener listener = activity.playerListener;
                    if (listener != null) {
                        Player listenedPlayer = activity.player;
                        if (listenedPlayer != null) {
                            listenedPlayer.removeListener(listener);
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    Player stoppedPlayer = activity.player;
                    if (stoppedPlayer != null) {
                        stoppedPlayer.stop();
                    }
                    Player releasedPlayer = activity.player;
                    if (releasedPlayer != null) {
                        releasedPlayer.release();
                    }
                } catch (Exception e2) {
                }
                // Both references are cleared before rebuilding, so nothing keeps using the
                // released instance.
                SharedPlayer.player = null;
                activity.player = null;
                activity.initializePlayer(activity.streamUrl);
                PlayerActivityExo.notifyFullscreenRestored();
                return;
            }
            case 4: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(str, "$localSession");
                WeakReference reference = PlayerActivityExo.activityRef;
                if (!activity.isCurrentSession(str)) {
                    Log.d("FLY", "SKIP trailer retry (session changed)");
                    return;
                }
                try {
                    // Unlike mode 3, the existing player instance is kept: it is stopped, emptied
                    // and given a newly built source for the same URL.
                    ExoPlayer player = activity.player;
                    if (player == null) {
                        return;
                    }
                    player.stop();
                    player.clearMediaItems();
                    // The HTTP source follows redirects that switch between HTTP and HTTPS.
                    // Wrapping it in DefaultDataSource.Factory lets the built source also read
                    // non-HTTP URIs such as local files.
                    DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(activity, new DefaultHttpDataSource.Factory().setUserAgent("TelriNixPro/Android").setAllowCrossProtocolRedirects(true));
                    player.setMediaSource(PlayerActivityExo.buildMediaSource(activity.streamUrl, dataSourceFactory));
                    player.prepare();
                    // Playback starts as soon as preparation reaches the ready state.
                    player.setPlayWhenReady(true);
                    return;
                } catch (Exception e3) {
                    Log.e("FLY", "Trailer retry failed", e3);
                    return;
                }
            }
            case 5: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(str, "$localSession");
                WeakReference reference = PlayerActivityExo.activityRef;
                if (!activity.isCurrentSession(str)) {
                    Log.d("FLY", "SKIP retry (session changed)");
                    return;
                }
                try {
                    // Same steps as mode 4; only the log text differs.
                    ExoPlayer player = activity.player;
                    if (player == null) {
                        return;
                    }
                    player.stop();
                    player.clearMediaItems();
                    DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(activity, new DefaultHttpDataSource.Factory().setUserAgent("TelriNixPro/Android").setAllowCrossProtocolRedirects(true));
                    player.setMediaSource(PlayerActivityExo.buildMediaSource(activity.streamUrl, dataSourceFactory));
                    player.prepare();
                    player.setPlayWhenReady(true);
                    return;
                } catch (Exception e4) {
                    Log.e("FLY", "Retry failed", e4);
                    return;
                }
            }
            default: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(str, "$localSession");
                WeakReference reference = PlayerActivityExo.activityRef;
                if (!activity.isCurrentSession(str)) {
                    Log.d("FLY", "SKIP hard reconnect (session changed)");
                    return;
                } else {
                    // No teardown happens here, so any existing player is not stopped or released
                    // by this task first.
                    activity.initializePlayer(activity.streamUrl);
                    return;
                }
            }
        }
    }
}
