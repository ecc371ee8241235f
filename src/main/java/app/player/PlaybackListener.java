/*
 * Reacts to ExoPlayer events for a PlayerActivityExo, reading and changing that activity's fields
 * (content type, stream URL, session id, retry counters, task references) and posting follow-up
 * tasks on its main handler. Play-state changes time short stalls on live TS streams and start an
 * HLS stability probe. State changes drive catchup fallback, the resume seek, the trailer overlay
 * and end-of-playback reporting. Errors escalate from catchup fallback or soft retries to hard
 * reconnects and finally a failure message. Track changes build resolution, codec and quality
 * labels.
 */
package app.player;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.telrinix.pro.MainActivity;
import com.telrinix.pro.PlayerActivityExo;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import text.StringChecks;
import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;
import java.util.ArrayList;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Handles the Player.Listener callbacks for the player.
 */
public final class PlaybackListener implements Player.Listener {

    /**
     * True once STATE_ENDED has been handled. Reset on the next STATE_READY
     * so a new episode's end is reported again.
     */
    public boolean ended = false;

    /**
     * Activity whose state this listener reads and writes; apart from ended, every piece of state
     * the listener uses lives there.
     */
    public final PlayerActivityExo player;

    public PlaybackListener(PlayerActivityExo player) {
        this.player = player;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        Log.d("FLY", "▶ isPlaying = " + isPlaying);
        if ("trailer".equals(player.contentType) && isPlaying) {
            PlayerActivityExo.fadeOutTrailerOverlay(player);
        }

        ExoPlayer exo = player.player;
        // Stall timing applies only to live TS streams while TS monitoring is not paused and no
        // HLS probe is running.
        boolean isTs = "live".equals(player.contentType)
                && PlayerActivityExo.isTsUrl(player.streamUrl)
                && !player.tsMonitoringPaused
                && !player.hlsProbeRunning;
        if (!isTs || !player.isPlaybackStarted || exo == null) {
            player.resetReadyInterruption();
        } else if (!isPlaying) {
            boolean waitingForMedia = exo.getPlayWhenReady()
                    && exo.getPlaybackState() == Player.STATE_READY;
            if (waitingForMedia && player.readyInterruptionStartMs == 0L) {
                player.readyInterruptionStartMs = SystemClock.elapsedRealtime();
                player.readyInterruptionSessionId = player.sessionId;
                Log.d("FLY", "TS READY interruption started");
            } else if (!waitingForMedia) {
                player.resetReadyInterruption();
            }
        } else {
            // The start time and session are copied before resetReadyInterruption so they can
            // still be checked after the reset.
            long interruptionStartedAt = player.readyInterruptionStartMs;
            String interruptionSessionId = player.readyInterruptionSessionId;
            player.resetReadyInterruption();
            if (interruptionStartedAt > 0L
                    && Intrinsics.areEqual(interruptionSessionId, player.sessionId)
                    && exo.getPlaybackState() == Player.STATE_READY
                    && exo.getPlayWhenReady()) {
                long duration = SystemClock.elapsedRealtime() - interruptionStartedAt;
                // Only stalls from 1000 to 6000 ms inclusive are recorded as anomalies, so 2500 ms
                // is recorded while 800 ms or 7000 ms are not.
                if (duration >= 1_000L && duration < 6_001L) {
                    player.recordTsTimestampAnomaly(
                            "READY playback interruption " + duration + "ms"
                    );
                }
            }
        }

        Handler handler = player.mainHandler;

        if (isPlaying) {
            player.wasPlayingBeforePause = true;
            // Resetting retryCount here means a later error starts the retry ladder in
            // onPlayerError from the beginning.
            player.retryCount = 0;
            player.stalledTickCount = 0;
            player.tsBufferTimeoutPosted = false;
            if ("live".equals(player.contentType) && PlayerActivityExo.isTsUrl(player.streamUrl)) {
                // isPlaybackStarted gates the stall timing above on later calls, so live TS stalls
                // are only timed after playback first started.
                player.isPlaybackStarted = true;
            }

            if ("live".equals(player.contentType)
                    && player.hlsCandidatePending
                    && PlayerActivityExo.isHlsUrl(player.streamUrl)) {

                // Any earlier stability task is removed before a new one is posted, so at most one
                // HLS probe is pending per listener-posted task.
                Runnable existing = player.hlsStabilityCheckTask;
                if (existing != null) handler.removeCallbacks(existing);
                player.hlsStabilityCheckTask = null;

                String sessionId = player.sessionId;

                player.hlsCandidateStartPositionMs = player.player != null ? player.player.getCurrentPosition() : 0L;

                PlayerTask hlsProbeTask = new PlayerTask(player, sessionId, 1);
                player.hlsStabilityCheckTask = hlsProbeTask;

                // PlayerTask mode 1 runs 8 s after the HLS candidate starts playing, carrying the
                // session id and the start position recorded just above.
                handler.postDelayed(hlsProbeTask, 8000L);
            }

        } else {
            if ("live".equals(player.contentType)) {
                String sessionId = player.sessionId;
                // A mode 3 PlayerTask is posted on every live pause, 6 s later, with the session
                // id captured at pause time.
                handler.postDelayed(new PlayerTask(player, sessionId, 3), 6000L);
            }
        }
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        if (state != Player.STATE_READY) {
            // Leaving READY clears both stall trackers, so a stall never spans buffering or idle
            // states.
            player.resetReadyInterruption();
            player.resetFrameStallState();
        }
        switch (state) {
            case Player.STATE_BUFFERING:
                Log.d("FLY", "⏳ STATE_BUFFERING");
                if ("trailer".equals(player.contentType)) {
                    player.showTrailerOverlay("");
                }
                if ("live".equals(player.contentType)
                        && PlayerActivityExo.isTsUrl(player.streamUrl)) {
                    PlayerActivityExo.recordTsDisruption(player, "buffering");
                }

                if ("catchup".equals(player.contentType)
                        && PlayerActivityExo.isTsUrl(player.streamUrl)
                        && player.canFallbackCatchup()
                        && player.catchupFallbackTask == null) {
                    Handler handler = player.mainHandler;
                    String sessionId = player.sessionId;
                    String originalUrl = player.streamUrl;

                    if ("catchup".equals(player.contentType)
                            && PlayerActivityExo.isTsUrl(player.streamUrl)
                            && player.canFallbackCatchup()) {
                        // The task receives the session id and URL as they were when buffering
                        // began, 6 s before it runs.
                        PlaylistFallbackTask playlistTask = new PlaylistFallbackTask(player, sessionId, originalUrl, 0);
                        player.catchupFallbackTask = playlistTask;
                        handler.postDelayed(playlistTask, 6000L);
                    }
                }

                if ("live".equals(player.contentType)
                        && PlayerActivityExo.isTsUrl(player.streamUrl)
                        && !player.tsBufferTimeoutPosted) {

                    // The flag allows one 8 s buffering timeout (action 19) per playing stretch;
                    // onIsPlayingChanged(true) clears it.
                    player.tsBufferTimeoutPosted = true;

                    player.mainHandler.postDelayed(
                            new PlayerActionTask(player, 19),
                            8000L
                    );
                }
                break;

            case Player.STATE_READY:
                Log.d("FLY", "✅ STATE_READY");
                ended = false;
                // Reaching READY cancels the pending catchup fallback, so a stream that recovers
                // within 6 s keeps its URL.
                player.cancelCatchupFallback();
                if ("trailer".equals(player.contentType)) {
                    PlayerActivityExo.fadeOutTrailerOverlay(player);
                }

                if ("catchup".equals(player.contentType)
                        && player.fallbackPending
                        && PlayerActivityExo.isHlsUrl(player.streamUrl)) {
                    // fallbackPending is cleared first, so the activity's action 23 runs once per
                    // fallback, not on every later READY.
                    player.fallbackPending = false;

                    MainActivity activity = PlayerActivityExo.mainActivity();

                    if (activity != null) {
                        activity.runOnUiThread(new MainActivityActionTask(activity, 23));
                    }

                    Log.d("FLY", "Catchup HLS ready; Settings catchup stream format changed to HLS");
                }

                // The start offset is applied once per playback; resumeSeekScheduled is the flag that
                // marks it as done. For example, 12.5 s becomes a seek to 12500 ms.
                if (!player.resumeSeekScheduled && !(player.startPositionSec <= 0.0)) {
                    player.resumeSeekScheduled = true;
                    long seekMs = Math.max(0L, (long) (player.startPositionSec * 1000.0));
                    // Removing the older task keeps only one seek pending; the new one runs 250 ms
                    // after READY.
                    if (player.resumeSeekTask != null) {
                        player.mainHandler.removeCallbacks(player.resumeSeekTask);
                    }

                    ResumeSeekTask task = new ResumeSeekTask(
                            player,
                            seekMs,
                            1
                            );

                    player.resumeSeekTask = task;

                    player.mainHandler.postDelayed(task, 250);
                }

                // Called on every READY, including the return from mid-playback buffering.
                player.sendPlaybackStarted();

                // The catchup refresh is scheduled only when the controller is fully visible.
                if ("catchup".equals(player.contentType) && player.playerView.isControllerFullyVisible()) {
                    player.scheduleCatchupRefresh();
                }
                break;

            case Player.STATE_IDLE:
                Log.d("FLY", "⏹ STATE_IDLE");
                player.cancelCatchupFallback();
                break;

            case Player.STATE_ENDED:
                player.cancelCatchupFallback();
                if (ended) break;
                ended = true;
                // getOrNull returns null for an index outside the episode list, so content without
                // episodes skips the episode update.
                NativeSeriesEpisode currentEpisode = (NativeSeriesEpisode) CollectionsKt.getOrNull(
                        player.episodes,
                        player.currentEpisodeIndex
                );
                if (currentEpisode != null) {
                    currentEpisode.resumeSeconds = 0;
                    currentEpisode.watched = true;
                    player.refreshEpisodeStrip();
                }
                Log.d("FLY", "🏁 PLAYBACK ENDED");
                try {
                    MainActivity activity = PlayerActivityExo.mainActivity();
                    if (activity != null) {
                        // Exceptions from posting the end notification are caught and logged so
                        // the listener callback itself does not throw.
                        activity.runOnUiThread(new PlaybackEndedTask(activity, player.contentType, player.contentId, 6));
                    }
                } catch (Exception e) {
                    Log.e("FLY", "sendPlaybackEnded error", e);
                }
                break;
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        Log.e("FLY", "❌ PLAYER ERROR: " + error.getErrorCodeName(), error);
        // Any error ends stall timing, as leaving READY does in onPlaybackStateChanged.
        player.resetReadyInterruption();
        player.resetFrameStallState();
        String sessionId = player.sessionId;

        if (!player.isCurrentSession(sessionId)) {
            Log.d("FLY", "⛔ IGNORE stale session: " + sessionId);
            return;
        }

        if ("live".equals(player.contentType)
                && PlayerActivityExo.isTsUrl(player.streamUrl)) {
            switch (error.errorCode) {
                // These are PlaybackException parsing codes in the 3000 range and decoding codes
                // 4001 and 4003; they are recorded as TS disruptions but handling continues below.
                case 3001, 3002, 3003, 3004, 4001, 4003 -> PlayerActivityExo.recordTsDisruption(
                    player,
                    "parser/decoder error " + error.getErrorCodeName()
                );
            }
        }

        // Catchup fallback takes priority and returns, so catchup errors never enter the retry
        // ladder while fallback is possible.
        if ("catchup".equals(player.contentType) && player.canFallbackCatchup()) {
            player.tryCatchupFallback("player error " + error.getErrorCodeName());
            return;
        }

        Handler handler = player.mainHandler;

        if ("trailer".equals(player.contentType)) {
            // Trailers get one retry, a mode 4 PlayerTask after 1.2 s. A second failure shows a
            // message, runs activity action 25 and posts action 21 after 1.4 s.
            if (player.retryCount < 1) {
                player.retryCount++;
                Log.d("FLY", "TRAILER RETRY ATTEMPT: " + player.retryCount);
                player.showTrailerOverlay("");
                player.cancelPendingTasks();

                PlayerTask trailerRetryTask = new PlayerTask(
                        player,
                        sessionId,
                        4
                );
                player.pendingSoftRetryTask = trailerRetryTask;

                handler.postDelayed(trailerRetryTask, 1200L);
            } else {
                Log.e("FLY", "Trailer failed after second attempt");
                player.cancelPendingTasks();
                player.showTrailerOverlay("Unable to load trailer");
                try {
                    MainActivity activity = PlayerActivityExo.mainActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new MainActivityActionTask(activity, 25));
                    }
                } catch (Exception jsErr) {
                    Log.e("FLY", "Trailer failure JS sync error", jsErr);
                }

                handler.postDelayed(new PlayerActionTask(player, 21), 1400L);
            }
            return;
        }

        if ("live".equals(player.contentType)
                && player.hlsCandidatePending
                && PlayerActivityExo.isHlsUrl(player.streamUrl)
                && !StringChecks.isBlank(player.tsUrl)) {
            // An HLS candidate that fails before confirmation reverts to the stored TS URL. The
            // probe is removed so it cannot fire against the rebuilt TS player.
            Log.w("FLY", "HLS candidate failed before confirmation; returning to TS");
            player.hlsCandidatePending = false;
            player.tsMonitoringPaused = false;
            Runnable hlsProbe = player.hlsStabilityCheckTask;
            if (hlsProbe != null) handler.removeCallbacks(hlsProbe);
            player.hlsStabilityCheckTask = null;
            player.streamUrl = player.tsUrl;
            player.initializePlayer(player.streamUrl);
            return;
        }

        // The ladder runs on retryCount against maxRetries. With maxRetries 3, counts 0 to 2 give
        // soft retries after 1.5 s (count becomes 1 to 3), counts 3 and 4 give hard reconnects
        // after 2 s (count becomes 4 and 5), and count 5 shows Stream failed.
        if (player.retryCount < player.maxRetries) {
            player.retryCount++;
            Log.d("FLY", "RETRY ATTEMPT: " + player.retryCount);
            player.showPopupMessage("Reconnecting... (" + player.retryCount + ")");
            // cancelPendingTasks runs before each new retry task is posted and stored in its
            // pending field.
            player.cancelPendingTasks();

            PlayerTask firstRetryTask = new PlayerTask(
                    player,
                    sessionId,
                    5
            );
            player.pendingSoftRetryTask = firstRetryTask;

            handler.postDelayed(firstRetryTask, 1500L);
            return;
        }
        int maxStage2 = player.maxRetries + 2;

        if (player.retryCount >= player.maxRetries
                && player.retryCount < maxStage2) {

            player.retryCount++;
            Log.d("FLY", "HARD RECONNECT");
            player.showPopupMessage("Reconnecting stream...");
            player.cancelPendingTasks();

            PlayerTask hardRetryTask = new PlayerTask(
                    player,
                    sessionId,
                    6
            );
            player.pendingHardRetryTask = hardRetryTask;

            handler.postDelayed(hardRetryTask, 2000L);
            return;
        }
        if (!player.isCurrentSession(sessionId)) return;

        player.showPopupMessage("Stream failed");
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        Intrinsics.checkNotNullParameter(tracks, "tracks");
        int audioTrackCount = 0;
        int subtitleTrackCount = 0;
        int videoWidth = 0;
        int videoHeight = 0;
        String videoMime = "";
        float fps = 0.0F;

        // Audio and text tracks are summed across all groups. Within a video group the first track
        // with a positive size wins, and a later video group overwrites earlier values.
        for (Tracks.Group group : tracks.getGroups()) {
            switch (group.getType()) {
                case C.TRACK_TYPE_AUDIO:
                    audioTrackCount += group.length;
                    break;
                case C.TRACK_TYPE_VIDEO:
                    for (int index = 0; index < group.length; index++) {
                        Format format = group.getTrackFormat(index);
                        Intrinsics.checkNotNullExpressionValue(format, "getTrackFormat(...)");
                        if (format.width > 0 && format.height > 0) {
                            videoWidth = format.width;
                            videoHeight = format.height;
                            // When the format gives no frame rate, the player's current video
                            // format supplies it, or 0 when either is missing.
                            fps = format.frameRate > 0 ? format.frameRate
                                    : player.player != null ? player.player.getVideoFormat() != null
                                            ? player.player.getVideoFormat().frameRate
                                            : 0.0F
                                    : 0.0F;
                            videoMime = format.sampleMimeType != null ? format.sampleMimeType : "";
                            break;
                        }
                    }
                    break;
                case C.TRACK_TYPE_TEXT:
                    subtitleTrackCount += group.length;
                    break;
                default:
                    break;
            }
        }

        Log.d("FLY", "🎵 Audio tracks: " + audioTrackCount);
        Log.d("FLY", "💬 Subtitle tracks: " + subtitleTrackCount);
        Log.d("FLY", "📺 Video: " + videoWidth + "x" + videoHeight + " | " + videoMime + " | " + fps);

        try {
            // The subtitle button is shown only when at least one text track exists; view errors
            // are ignored.
            player.playerView.setShowSubtitleButton(subtitleTrackCount > 0);
        } catch (Exception ignored) {
        }

        // Shows the audio track button through reflection where the view offers it.
        try {
            // Looked up at runtime so views without this method simply skip it.
            Class<?> viewClass = player.playerView.getClass();
            Method method = viewClass.getMethod("setShowAudioTrackButton", Boolean.TYPE);
            method.invoke(player.playerView, true);
        } catch (Exception ignored) {
        }

        try {
            ExoPlayer exo = player.player;
            if (exo != null) {
                TrackSelectionParameters params = exo.getTrackSelectionParameters();
                Intrinsics.checkNotNullExpressionValue(params, "getTrackSelectionParameters(...)");
                exo.setTrackSelectionParameters(params);
                Log.d("FLY", "🎧 Audio selection reapplied");
            }
        } catch (Exception e) {
            Log.e("FLY", "Audio reapply error", e);
        }

        // Height picks the label, so 1080 gives FHD 1080p, 576 gives SD 480p, 360 gives 360p and 0
        // gives an empty label.
        player.resolutionLabel = videoHeight >= 2160
                ? "UHD 4K"
                : videoHeight >= 1440
                ? "QHD 1440p"
                : videoHeight >= 1080
                ? "FHD 1080p"
                : videoHeight >= 720
                ? "HD 720p"
                : videoHeight >= 480
                ? "SD 480p"
                : videoHeight > 0 ? videoHeight + "p" : "";

        // The MIME type is matched case-insensitively with HEVC tested before AVC, so video/hevc
        // gives HEVC and video/avc gives H264.
        player.codecLabel = StringsKt.contains(videoMime, "hevc", true)
                ? "HEVC"
                : StringsKt.contains(videoMime, "avc", true)
                ? "H264"
                : StringsKt.contains(videoMime, "vp9", true) ? "VP9" : "";

        // The frame rate is truncated, so 29.97 becomes 29fps.
        String liveInfo = fps > 0 ? (int) fps + "fps" : "";

        Iterable<?> qualityParts =
                ArraysKt.asList(new String[]{
                        player.resolutionLabel,
                        player.codecLabel,
                        liveInfo
                });
        // Empty parts are dropped so no stray separators appear. For example, all three parts give
        // FHD 1080p | H264 | 25fps, and only a resolution gives HD 720p.
        ArrayList<String> qualityValues = new ArrayList<>();
        for (Object part : qualityParts) {
            if (((String) part).length() > 0) {
                qualityValues.add((String) part);
            }
        }

        // A limit of -1 means no truncation, so the ellipsis is never added.
        player.qualityLabel = CollectionsKt.joinToString(
                qualityValues,
                " | ",
                "",
                "",
                -1,
                "...",
                null
        );
        Log.d("FLY", "QUALITY: " + player.qualityLabel);

        if ("live".equals(player.contentType)) {
            // Live streams get activity action 20, posted 400 ms after each track change.
            player.mainHandler.postDelayed(
                    new PlayerActionTask(player, 20),
                    400L
            );
        }
    }
}
