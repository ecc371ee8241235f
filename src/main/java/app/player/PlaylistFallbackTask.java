/*
 * Two deferred checks for PlayerActivityExo, each tied to a playback session id and a URL captured
 * when posted. Action 0 is the catch-up TS buffering timeout: if nothing has changed since posting
 * and the player still buffers, it asks the activity for a catch-up fallback. Any other action
 * handles an HLS playlist that passed verification. It reports the result and, when the stream is
 * TS and monitoring is not paused, restarts the player on the HLS URL.
 */
package app.player;

import android.util.Log;

import com.telrinix.pro.PlayerActivityExo;
import com.google.android.exoplayer2.Player;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class PlaylistFallbackTask implements Runnable {
    // Selects which action run() performs.
    public final int actionId;
    public final String expectedSession;
    public final String expectedUrl;
    public final PlayerActivityExo player;

    /**
     * For action 0 the URL is the TS stream expected to still be playing; for the other action it
     * is the HLS URL to switch to.
     */
    public PlaylistFallbackTask(PlayerActivityExo playerActivityExo, String str, String str2, int i) {
        this.actionId = i;
        this.player = playerActivityExo;
        this.expectedSession = str;
        this.expectedUrl = str2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String str = this.expectedUrl;
        String str2 = this.expectedSession;
        PlayerActivityExo playerActivityExo = this.player;
        switch (this.actionId) {
            case 0:
                WeakReference<PlayerActivityExo> weakReference = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                Intrinsics.checkNotNullParameter(str2, "$expectedSession");
                Intrinsics.checkNotNullParameter(str, "$expectedUrl");
                // Cleared first so the field no longer refers to this task once it has run,
                // whatever the outcome.
                playerActivityExo.catchupFallbackTask = null;
                // Every guard must still hold: same session, catch-up content, stream URL
                // unchanged since posting, a TS URL, and fallback allowed. Any change means the
                // timeout is stale.
                if (playerActivityExo.isCurrentSession(str2) && Intrinsics.areEqual(playerActivityExo.contentType, "catchup") && Intrinsics.areEqual(playerActivityExo.streamUrl, str) && PlayerActivityExo.isTsUrl(playerActivityExo.streamUrl) && playerActivityExo.canFallbackCatchup()) {
                    Player player = playerActivityExo.player;
                    if (player == null || player.getPlaybackState() != 2) {
                        return;
                    }
                    playerActivityExo.tryCatchupFallback("TS buffering timeout");
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                Intrinsics.checkNotNullParameter(str2, "$expectedSession");
                WeakReference<PlayerActivityExo> weakReference2 = PlayerActivityExo.activityRef;
                if (!playerActivityExo.isCurrentSession(str2)) {
                    // A changed session still gets a negative report, and nothing switches.
                    PlayerActivityExo.handleHlsProbeResult(playerActivityExo, false, "session changed before switch");
                    return;
                }
                PlayerActivityExo.handleHlsProbeResult(playerActivityExo, true, "playlist is valid and advancing");
                // While tsMonitoringPaused stays set, a further verified probe only reports
                // success and does not switch again.
                if (!playerActivityExo.tsMonitoringPaused && PlayerActivityExo.isTsUrl(playerActivityExo.streamUrl)) {
                    playerActivityExo.tsUrl = playerActivityExo.streamUrl;
                    playerActivityExo.tsMonitoringPaused = true;
                    playerActivityExo.hlsCandidatePending = true;
                    playerActivityExo.tsDisruptions.clear();
                    playerActivityExo.tsAnomalies.clear();
                    // Equal to ExoPlayer's C.TIME_UNSET, marking that no frame timestamp has been
                    // seen on the new stream.
                    playerActivityExo.lastFramePtsUs = -9223372036854775807L;
                    playerActivityExo.lastFrameAtMs = 0L;
                    playerActivityExo.lastTsAnomalyMs = 0L;
                    playerActivityExo.retryCount = 0;
                    // The TS address stays in tsUrl, so the original stream remains known after
                    // streamUrl points at HLS.
                    playerActivityExo.streamUrl = str;
                    Log.d("FLY", "AUTO FALLBACK TS -> verified HLS");
                    Log.d("FLY", "TS: " + playerActivityExo.tsUrl);
                    Log.d("FLY", "HLS: ".concat(str));
                    playerActivityExo.stopProgressTicker();
                    playerActivityExo.cancelPendingTasks();
                    // Unlike action 19 of PlayerActionTask, one try block covers all three steps,
                    // so an exception while removing the listener skips stop and release.
                    try {
                        PlaybackListener playbackListener = playerActivityExo.playerListener;
                        if (playbackListener != null) {
                            Player player2 = playerActivityExo.player;
                            if (player2 != null) {
                                player2.removeListener(playbackListener);
                            }
                        }
                        Player player3 = playerActivityExo.player;
                        if (player3 != null) {
                            player3.stop();
                        }
                        Player player4 = playerActivityExo.player;
                        if (player4 != null) {
                            player4.release();
                        }
                    } catch (Exception unused) {
                    }
                    SharedPlayer.player = null;
                    playerActivityExo.player = null;
                    playerActivityExo.initializePlayer(str);
                    PlayerActivityExo.notifyFullscreenRestored();
                    return;
                }
                return;
        }
    }
}
