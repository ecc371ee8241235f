/*
 * Once-per-second tick for the player activity. It checks for rendered-frame stalls, saves the
 * resume position for VOD and series, and watches live TS streams for a position that stops
 * moving. It also reports position and duration in seconds to MainActivity. After each pass it
 * reschedules itself through activity.progressTickTask, so clearing that field ends the loop.
 * Exceptions inside a pass are logged and the next tick is still posted.
 */
package app.player;

import android.util.Log;

import com.telrinix.pro.MainActivity;
import com.telrinix.pro.PlayerActivityExo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;


import kotlin.jvm.internal.Intrinsics;

public final class ProgressUpdater implements Runnable {
    public final PlayerActivityExo activity;

    public ProgressUpdater(PlayerActivityExo player) {
        this.activity = player;
    }

    @Override
    public final void run() {

        try {
            ExoPlayer exo = activity.player;
            if (exo == null) {
                return;
            }

            long posMs = exo.getCurrentPosition();
            // For example, 90,500 ms becomes 90.5 s.
            double positionSeconds = posMs / 1000.0;

            double durSeconds = 0.0;
            // Duration stays 0 when unknown, since an unset duration is negative and fails this
            // check.
            if (exo.getDuration() > 0) {
                durSeconds = exo.getDuration() / 1000.0;
            }

            PlayerActivityExo.checkRenderedFrameStall(activity, exo);

            boolean isVodOrSeries = Intrinsics.areEqual(activity.contentType, "vod")
                    || Intrinsics.areEqual(activity.contentType, "series");

            // For example, a VOD opened at startPositionSec 120 reports nothing until
            // resumeSeekDone is set, so an early position near 0 does not overwrite the saved
            // point.
            boolean isResumePending = isVodOrSeries
                    && !Intrinsics.areEqual(activity.contentId, "notif_video")
                    && activity.startPositionSec > 0
                    && !activity.resumeSeekDone;

            boolean isTrackedType = Intrinsics.areEqual(activity.contentType, "vod")
                    || Intrinsics.areEqual(activity.contentType, "series")
                    || Intrinsics.areEqual(activity.contentType, "catchup");

            // Live and other untracked types always qualify. VOD, series and catchup need
            // STATE_READY and a positive position, except the notif_video item.
            boolean canPublishProgress =
                    !isTrackedType
                            || Intrinsics.areEqual(activity.contentId, "notif_video")
                            || (exo.getPlaybackState() == Player.STATE_READY && posMs > 0);

            // Progress is only stored and reported once a pending resume seek is done
            boolean publishProgress = !isResumePending && canPublishProgress;

            if (publishProgress) {
                if (isVodOrSeries && !Intrinsics.areEqual(activity.contentId, "notif_video")) {
                    activity.updateResumePosition(posMs);
                }
            }

            if (Intrinsics.areEqual(activity.contentType, "live")
                    && text.StringChecks.endsWith(activity.streamUrl, ".ts", true)) {

                // lastTickPositionMs holds the previous tick's position here. Moving under 300 ms in
                // a 1 s tick while playing counts as a stall, and 6 in a row (about 6 s) forces a
                // reconnect.
                long delta = Math.abs(posMs - activity.lastTickPositionMs);

                if (delta < 300 && exo.isPlaying()) {
                    activity.stalledTickCount++;
                    Log.d("FLY", "\u26a0\ufe0f STALL DETECTED (" + activity.stalledTickCount + ")");
                } else {
                    activity.stalledTickCount = 0;
                }

                // The count is reset before acting so the next cycle starts from zero, whether or
                // not the teardown goes ahead.
                if (activity.stalledTickCount >= 6) {
                    Log.d("FLY", "\ud83d\udd25 HARD RECONNECT (TS FIX)");
                    activity.stalledTickCount = 0;

                    PlayerActivityExo.recordTsDisruption(activity, "position stalled");

                    if (activity.hlsProbeRunning) {
                        Log.d("FLY", "Holding TS player while HLS candidate is verified");
                        // Returning here also skips the reschedule at the end of run, so the tick
                        // loop stops while the TS player is held.
                        return;
                    }

                    activity.stopProgressTicker();
                    activity.cancelPendingTasks();

                    try {
                        PlaybackListener listener = activity.playerListener;
                        // Detach, stop and release mirror PlayerTask mode 3, with errors swallowed
                        // so the rebuild is still posted.
                        if (listener != null && activity.player != null) {
                            activity.player.removeListener(listener);
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        if (activity.player != null) {
                            activity.player.stop();
                        }
                        if (activity.player != null) {
                            activity.player.release();
                        }
                    } catch (Exception ignored) {
                    }

                    SharedPlayer.player = null;
                    activity.player = null;

                    PlayerActionTask reconnect =
                            new PlayerActionTask(activity, 23);

                    // The rebuild is posted 500 ms later instead of running inline. This return
                    // likewise skips the reschedule.
                    activity.mainHandler.postDelayed(reconnect, 500);
                    return;
                }

                // Updated only when no reconnect fired, giving the next tick its comparison point.
                activity.lastTickPositionMs = posMs;
            }

            if (publishProgress) {
                MainActivity main = PlayerActivityExo.mainActivity();

                if (main != null) {
                    String type = activity.contentType;
                    String contentId = activity.contentId;

                    Intrinsics.checkNotNullParameter(type, "type");
                    Intrinsics.checkNotNullParameter(contentId, "contentId");

                    // Values are captured now and passed to MainActivity's UI thread; no report is
                    // sent if MainActivity is gone.
                    main.runOnUiThread(
                            new ProgressReporter(main, type, contentId, positionSeconds, durSeconds)
                    );
                }
            }

        } catch (Exception e) {
            Log.e("FLY", "Progress update error", e);
        }

        ProgressUpdater tick = activity.progressTickTask;

        if (tick != null) {
            activity.mainHandler.postDelayed(tick, 1000);
        }
    }
}
