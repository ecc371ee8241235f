/*
 * Watches each video frame as it is about to render and records two kinds of timestamp anomaly on
 * the activity. These are a wall-clock gap between frames while the player should be playing, and
 * a presentation time that jumps backward. Checks run only for live TS streams once playback has
 * started, with no HLS probe running and monitoring not paused. The last frame's PTS and arrival
 * time live on the activity and are overwritten on every frame, so each check compares against the
 * immediately preceding frame.
 */
package app.player;

import android.media.MediaFormat;
import android.os.SystemClock;

import com.telrinix.pro.PlayerActivityExo;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class FrameTimingListener implements VideoFrameMetadataListener {
    public final PlayerActivityExo activity;

    public FrameTimingListener(PlayerActivityExo player) {
        this.activity = player;
    }

    @Override
    public final void onVideoFrameAboutToBeRendered(
            long presentationTimeUs,
            long releaseTimeNs,
            Format format,
            MediaFormat mediaFormat) {

        Intrinsics.checkNotNullParameter(format, "format");

        WeakReference playerRef = PlayerActivityExo.activityRef;

        long now = SystemClock.elapsedRealtime();

        boolean liveTs = Intrinsics.areEqual(activity.contentType, "live")
                && PlayerActivityExo.isTsUrl(activity.streamUrl);

        boolean tsHealthy = !activity.tsMonitoringPaused
                && !activity.hlsProbeRunning
                && activity.isPlaybackStarted
                && presentationTimeUs != C.TIME_UNSET;

        // Outside monitoring the baseline is still refreshed, so the first checked frame after
        // monitoring resumes does not measure a gap across the unmonitored period.
        if (!liveTs || !tsHealthy) {
            activity.lastFramePtsUs = presentationTimeUs;
            activity.lastFrameAtMs = now;
            return;
        }

        long previousPtsUs = activity.lastFramePtsUs;
        long previousFrameAtMs = activity.lastFrameAtMs;

        activity.lastFramePtsUs = presentationTimeUs;
        activity.lastFrameAtMs = now;

        // A lastFrameAtMs of 0 means no earlier frame was recorded, so there is no gap to
        // measure.
        if (previousFrameAtMs > 0) {
            long frameGapMs = now - previousFrameAtMs;
            Player player = activity.player;

            boolean shouldBePlaying = player != null
                    && player.getPlayWhenReady()
                    && player.getPlaybackState() != Player.STATE_IDLE
                    && player.getPlaybackState() != Player.STATE_ENDED;

            // For example, frames at 10,000 ms and 11,500 ms give a 1500 ms gap and one anomaly. A
            // gap while paused, idle or ended is ignored.
            if (frameGapMs >= 1200 && shouldBePlaying) {
                activity.recordTsTimestampAnomaly(
                        "video frame gap " + frameGapMs + "ms");
            }
        }

        if (previousPtsUs != C.TIME_UNSET) {
            long backwardUs = previousPtsUs - presentationTimeUs;

            // For example, 20,000,000 µs after 21,000,000 µs is 1,000,000 µs back and is reported
            // as 1000ms. Backward steps under 0.75 s are tolerated.
            if (backwardUs >= 750_000L) {
                activity.recordTsTimestampAnomaly(
                        "PTS moved backward " + (backwardUs / 1000L) + "ms");
            }
        }
    }
}
