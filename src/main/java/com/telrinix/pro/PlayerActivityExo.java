/*
 * Runs a full-screen ExoPlayer session for live, vod, series, catchup and trailer content, inside
 * a view tree built in code, and reports back to MainActivity through its static reference.
 * onCreate reads the Intent and any pending playlist JSON and builds the overlays. It then either
 * shows the resume prompt or calls initializePlayer, which starts a new session id, reuses or
 * creates the player and restarts the progress ticker. For live .ts streams, disruptions and frame
 * or timestamp anomalies are timestamped into 60-second windows, and three of them start an
 * asynchronous probe of the .m3u8 twin whose result comes back on the main thread. All timed work
 * runs on mainHandler, so releasePlayer and onDestroy cancel it around releasing the player, and
 * dispatchKeyEvent routes keys by priority: Back, the resume prompt, the locked episode strip,
 * opening the strip, ten-second seeks, then the default controller.
 */
package com.telrinix.pro;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import app.player.FirstPlaylistCallback;
import app.player.FrameTimingListener;
import app.player.GestureHandler;
import app.player.HlsProbeResult;
import app.player.HttpClientFactory;
import app.player.LiveOverlayUpdater;
import app.player.MainActivityActionTask;
import app.player.NativeCarouselCard;
import app.player.NativeSeriesEpisode;
import app.player.PlaybackListener;
import app.player.PlaybackStartedNotifier;
import app.player.PlayerActionTask;
import app.player.PlayerTask;
import app.player.ResumePromptClickListener;
import app.player.ProgressUpdater;
import app.player.EpisodeClickListener;
import app.player.SharedPlayer;
import app.player.TouchForwarder;
import app.update.Call;
import app.update.HttpClient;
import app.update.Response;
import app.update.UpdateCallback;
import calls.RealCall;
import functions.Mapper;
import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.ui.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Full-screen player for live, vod, series, catchup and trailer content. It is started with the Intent
 * extras url, type, id, title, epgNow, epgNext, number (strings) and position (seconds, double).
 */
public final class PlayerActivityExo extends AppCompatActivity {
    // Set while an instance is alive; JsBridge reaches the player through it.
    public static WeakReference<PlayerActivityExo> activityRef;
    // Playlists and a message left by the page while no player was open.
    public static String pendingMovieJson;
    public static String pendingSeriesJson;
    public static String pendingMessage;
    // The HLS probe's client, built once from HttpClientFactory.
    public static HttpClient hlsProbeClient;

    // Views.
    public StyledPlayerView playerView;
    public TextView seekFeedbackView;
    public View liveOverlay;
    public TextView liveOverlayText;
    public TextView qualityTextView;
    public View popupContainer;
    public TextView popupTextView;
    public View trailerOverlay;
    public TextView trailerTextView;
    public View catchupInfoLayout;
    public TextView titleView;
    public FrameLayout titleContainer;
    public HorizontalScrollView episodeScrollView;
    public TextView upArrowView;
    public View resumePrompt;
    public TextView resumeYesButton;
    public TextView resumeNoButton;

    // Playback and session.
    public ExoPlayer player;
    /**
     * Added to the player once, when the player is built, and removed in releasePlayer before
     * release.
     */
    public PlaybackListener playerListener;
    /**
     * Compared by exact string against live, vod, series, catchup and trailer; stringExtra turns a
     * missing extra into an empty string, which matches none of them.
     */
    public String contentType = "";
    public String contentId = "";
    public String streamUrl = "";
    /**
     * Replaced by a random UUID on every initializePlayer call, so work started for one stream can
     * be told apart from work for a later one through isCurrentSession.
     */
    public String sessionId = "";
    // The session whose start was already reported to the page.
    public String startedSessionId;
    /**
     * Seconds to resume from, where 0 means the beginning; it comes from the position extra or
     * from an episode's resumeSeconds, and is zeroed when the prompt's start-over choice is
     * confirmed.
     */
    public double startPositionSec;
    public boolean resumeSeekScheduled;
    public boolean resumeSeekDone;
    public boolean wasPlayingBeforePause;
    public boolean isPlaybackStarted;
    public boolean fallbackPending;
    /**
     * Reset to 0 whenever playEpisodeAt switches episodes.
     */
    public int retryCount;
    public int maxRetries = 3;
    public String resolutionLabel = "";
    public String codecLabel = "";
    public String qualityLabel = "";
    public String displayTitle = "";
    public String epgNow = "";
    public String epgNext = "";
    public String channelNumber = "";

    // HLS and TS monitoring.
    public boolean tsMonitoringPaused;
    public boolean hlsProbeRunning;
    public boolean hlsCandidatePending;
    public Runnable hlsStabilityCheckTask;
    public long hlsCandidateStartPositionMs;
    public String tsUrl;
    // elapsedRealtime at which a READY interruption started; 0 means none.
    public long readyInterruptionStartMs;
    public String readyInterruptionSessionId;
    public volatile long lastFramePtsUs = C.TIME_UNSET;
    // 0 means no baseline.
    public volatile long lastFrameAtMs;
    public long lastTsAnomalyMs;
    /**
     * Both lists hold elapsedRealtime timestamps; maybeStartHlsProbe prunes entries older than 60
     * s before adding their sizes together.
     */
    public final ArrayList<Long> tsDisruptions = new ArrayList<>();
    public final ArrayList<Long> tsAnomalies = new ArrayList<>();
    public int stalledTickCount;
    public long lastTickPositionMs;
    public boolean tsBufferTimeoutPosted;

    // Handler and tasks.
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ProgressUpdater progressTickTask;
    public Runnable catchupFallbackTask;
    // Soft retry or trailer retry.
    public Runnable pendingSoftRetryTask;
    public Runnable pendingHardRetryTask;
    public Runnable resumeSeekTask;
    public PlayerActionTask dismissTask;
    public PlayerActionTask liveOverlayHideTask;
    public PlayerActionTask seekFeedbackTask;
    public Runnable focusRestoreTask;
    public Runnable titleHideTask;

    // Episodes.
    public List<NativeSeriesEpisode> episodes = new ArrayList<>();
    public final List<NativeCarouselCard> cards = new ArrayList<>();
    /**
     * -1 while the playing stream matches no episode; focusedEpisodeIndex is the highlighted card,
     * which the key handling clamps to 0 through size minus 1.
     */
    public int currentEpisodeIndex = -1;
    public int focusedEpisodeIndex;
    public boolean episodeFocusMode;
    /**
     * While true, dispatchKeyEvent sends D-pad keys to the episode-strip handling and Back hides
     * the strip instead of closing the player.
     */
    public boolean controlsLocked;
    public boolean isSeekEnabled = true;

    // Resume prompt.
    public boolean isResumePromptVisible;
    public boolean resumeFocusYes = true;

    // Gestures, keys and overlays.
    public boolean isLiveOverlayShown;
    /**
     * Running total of the D-pad seeks, shown in seekFeedbackView; it adds each requested 10 s
     * step even when the seek is clamped at 0.
     */
    public long seekOffsetMs;
    public boolean controlsVisible;
    public int lastSeekKeyCode;
    public long lastSeekKeyTime;
    public float swipeUpDistance;
    public boolean swipeUpHandled;
    public boolean overlayShown;

    /**
     * Chooses the source type only from the URL's extension, so a URL such as a.m3u8?x=1 does not
     * end in .m3u8 and is played as a progressive stream.
     */
    public static BaseMediaSource buildMediaSource(String url, DataSource.Factory factory) {
        MediaItem item = MediaItem.fromUri(url);
        if (isHlsUrl(url)) {
            return new HlsMediaSource.Factory(factory).createMediaSource(item);
        }
        return new ProgressiveMediaSource.Factory(factory).createMediaSource(item);
    }

    public static boolean isTsUrl(String url) {
        // Locale.ROOT keeps the lower-casing independent of the device language, so upper-case
        // extensions still match.
        return url != null && url.toLowerCase(Locale.ROOT).endsWith(".ts");
    }

    public static boolean isHlsUrl(String url) {
        return url != null && url.toLowerCase(Locale.ROOT).endsWith(".m3u8");
    }

    /** Ends the HLS probe; may be called off the main thread. A failure restarts the progress ticker. */
    public static void handleHlsProbeResult(PlayerActivityExo activity, boolean ok, String reason) {
        // The result may arrive on a network thread, so the flag is cleared and the ticker
        // restarted on the main thread, the same thread that reads hlsProbeRunning in
        // maybeStartHlsProbe.
        activity.mainHandler.post(() -> {
            activity.hlsProbeRunning = false;
            Log.d("FLY", "HLS probe " + (ok ? "passed: " : "failed: ") + reason);
            if (!ok) {
                activity.startProgressTicker();
            }
        });
    }

    public static void recordTsDisruption(PlayerActivityExo activity, String reason) {
        // Timestamps the disruption for the 60-second window and then lets maybeStartHlsProbe
        // decide whether the count now reaches the probe threshold.
        activity.tsDisruptions.add(SystemClock.elapsedRealtime());
        Log.d("FLY", "TS disruption: " + reason);
        activity.maybeStartHlsProbe(reason);
    }

    public static void fadeOutTrailerOverlay(PlayerActivityExo activity) {
        // Only trailer sessions build this overlay, so for other types the call does nothing.
        if (activity.trailerOverlay == null) {
            return;
        }
        // Action 5 runs when the 180 ms fade ends, and action 17 is posted with the same 180 ms
        // delay on the handler.
        activity.trailerOverlay.animate().alpha(0.0f).setDuration(180L).withEndAction(new PlayerActionTask(activity, 5)).start();
        activity.mainHandler.postDelayed(new PlayerActionTask(activity, 17), 180L);
    }

    /** A live TS stream that should be playing but has rendered no frame for 1200 ms counts as an anomaly. */
    public static void checkRenderedFrameStall(PlayerActivityExo activity, ExoPlayer exo) {
        // Read once into a local because lastFrameAtMs is volatile and may change between the
        // check and the subtraction below.
        long last = activity.lastFrameAtMs;
        if (!"live".equals(activity.contentType) || !isTsUrl(activity.streamUrl) || activity.tsMonitoringPaused || activity.hlsProbeRunning
                || !activity.isPlaybackStarted || last <= 0L || !exo.getPlayWhenReady() || exo.getPlaybackState() != Player.STATE_READY) {
            return;
        }
        // Example: last frame at 20000 ms and now 21300 ms gives a gap of 1300, which reaches the
        // 1200 ms limit and records an anomaly; recordTsTimestampAnomaly then drops any further
        // anomaly within its 1 s window.
        long gap = SystemClock.elapsedRealtime() - last;
        if (gap >= 1200L) {
            activity.recordTsTimestampAnomaly("no rendered frame for " + gap + "ms");
        }
    }

    public static void notifyFullscreenRestored() {
        // Runs action 26 on MainActivity's UI thread, and only if that activity is still alive.
        MainActivity main = mainActivity();
        if (main != null) {
            main.runOnUiThread(new MainActivityActionTask(main, 26));
        }
    }

    public static MainActivity mainActivity() {
        // The weak reference can be cleared after MainActivity is collected, so callers must
        // handle null.
        return MainActivity.currentActivity == null ? null : MainActivity.currentActivity.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so JsBridge can reach this instance as soon as it exists; onDestroy clears it
        // only if it still points here.
        activityRef = new WeakReference<>(this);
        streamUrl = stringExtra("url");
        contentType = stringExtra("type");
        contentId = stringExtra("id");
        displayTitle = stringExtra("title");
        epgNow = stringExtra("epgNow");
        epgNext = stringExtra("epgNext");
        channelNumber = stringExtra("number");
        startPositionSec = getIntent().getDoubleExtra("position", 0.0);
        // The playlist JSON must be read before the views are built, because the episode strip is
        // created only when episodes is non-empty.
        boolean vodOrSeries = "vod".equals(contentType) || "series".equals(contentType);
        if (vodOrSeries) {
            readEpisodes("series".equals(contentType) ? pendingSeriesJson : pendingMovieJson);
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        playerView = new StyledPlayerView(this);
        playerView.setKeepScreenOn(true);
        // controlsVisible mirrors the StyledPlayerView controller, and dispatchKeyEvent uses it to
        // choose between seeking and default key handling.
        playerView.setControllerVisibilityListener((StyledPlayerView.ControllerVisibilityListener) visibility -> controlsVisible = visibility == View.VISIBLE);
        playerView.setOnTouchListener(new TouchForwarder(new GestureDetector(this, new GestureHandler(this, 2))));
        root.addView(playerView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        // Views are added in drawing order, so each later child of root is drawn above the earlier
        // ones; the black trailer cover hides the player until it is faded out.
        if ("trailer".equals(contentType)) {
            trailerTextView = label(18f);
            FrameLayout cover = new FrameLayout(this);
            cover.setBackgroundColor(Color.BLACK);
            cover.addView(trailerTextView, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
            trailerOverlay = cover;
            root.addView(cover, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        }
        if ("catchup".equals(contentType)) {
            titleView = label(22f);
            titleView.setText(displayTitle);
            titleContainer = new FrameLayout(this);
            titleContainer.addView(titleView);
            LinearLayout info = new LinearLayout(this);
            info.setOrientation(LinearLayout.VERTICAL);
            info.addView(titleContainer);
            catchupInfoLayout = info;
            place(root, info, Gravity.TOP | Gravity.START, 24);
        }

        LinearLayout live = new LinearLayout(this);
        live.setOrientation(LinearLayout.VERTICAL);
        live.setBackgroundColor(0xCC000000);
        liveOverlayText = label(20f);
        qualityTextView = label(14f);
        live.addView(liveOverlayText);
        live.addView(qualityTextView);
        live.setVisibility(View.GONE);
        liveOverlay = live;
        place(root, live, Gravity.BOTTOM | Gravity.START, 24);

        seekFeedbackView = label(28f);
        seekFeedbackView.setBackgroundColor(0x99000000);
        seekFeedbackView.setVisibility(View.GONE);
        place(root, seekFeedbackView, Gravity.CENTER, 0);

        // Cards are created in episode order and appended to cards, so cards.get(i) always belongs
        // to episodes.get(i), which refreshEpisodeStrip relies on.
        if (!episodes.isEmpty()) {
            LinearLayout row = new LinearLayout(this);
            for (int i = 0; i < episodes.size(); i++) {
                NativeSeriesEpisode episode = episodes.get(i);
                LinearLayout card = new LinearLayout(this);
                card.setOrientation(LinearLayout.VERTICAL);
                card.setPadding(dp(4), dp(4), dp(4), dp(4));
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                card.addView(image, new LinearLayout.LayoutParams(dp(160), dp(90)));
                TextView text = label(14f);
                text.setText(episode.number + ". " + episode.title);
                TextView rating = label(12f);
                rating.setText(episode.rating);
                TextView status = label(12f);
                card.addView(text);
                card.addView(rating);
                card.addView(status);
                // Each listener is given the loop index, which is the position in episodes of the
                // card's episode.
                card.setOnClickListener(new EpisodeClickListener(this, i));
                Glide.with(this).load(episode.logo).into(image);
                row.addView(card, new LinearLayout.LayoutParams(dp(168), WRAP_CONTENT));
                cards.add(new NativeCarouselCard(card, image, text, rating, status));
            }
            episodeScrollView = new HorizontalScrollView(this);
            episodeScrollView.setBackgroundColor(0xCC000000);
            episodeScrollView.addView(row);
            episodeScrollView.setVisibility(View.GONE);
            FrameLayout.LayoutParams stripParams = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM);
            // The strip sits dp(96) above the bottom edge, and the up arrow at dp(260) sits above
            // the strip.
            stripParams.bottomMargin = dp(96);
            root.addView(episodeScrollView, stripParams);
            upArrowView = label(28f);
            upArrowView.setVisibility(View.GONE);
            FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            arrowParams.bottomMargin = dp(260);
            root.addView(upArrowView, arrowParams);
            // Run once here so the cards show their watched or resume status before the strip is
            // first opened.
            refreshEpisodeStrip();
        }

        // The prompt view exists only for vod and series, which are the only types that reach
        // showResumePrompt below or through playEpisodeAt.
        if (vodOrSeries) {
            LinearLayout prompt = new LinearLayout(this);
            prompt.setBackgroundColor(0xDD000000);
            prompt.setPadding(dp(16), dp(16), dp(16), dp(16));
            resumeYesButton = label(18f);
            resumeNoButton = label(18f);
            resumeNoButton.setText("Start over");
            resumeYesButton.setOnClickListener(new ResumePromptClickListener(this, 0));
            resumeNoButton.setOnClickListener(new ResumePromptClickListener(this, 1));
            prompt.addView(resumeYesButton);
            prompt.addView(resumeNoButton);
            prompt.setVisibility(View.GONE);
            resumePrompt = prompt;
            place(root, prompt, Gravity.CENTER, 0);
        }

        popupTextView = label(18f);
        popupTextView.setBackgroundColor(0xCC000000);
        popupTextView.setVisibility(View.GONE);
        // The popup is added last, so it is drawn above every other overlay.
        popupContainer = popupTextView;
        place(root, popupTextView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 32);

        setContentView(root);
        // The insets controller needs the decor view, so system bars are hidden only after
        // setContentView.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).hide(WindowInsetsCompat.Type.systemBars());

        // A message left while no player was open is shown once and then cleared, so the next
        // player does not show it again.
        if (pendingMessage != null) {
            showPopupMessage(pendingMessage);
            pendingMessage = null;
        }
        if ("live".equals(contentType)) {
            // Posted rather than run, so action 0 runs after onCreate has returned.
            mainHandler.post(new PlayerActionTask(this, 0));
        }
        // With a saved position, playback waits for the resume prompt's choice; otherwise the
        // player is created right away.
        if (vodOrSeries && startPositionSec > 0.0) {
            showResumePrompt();
        } else {
            initializePlayer(streamUrl);
        }
    }

    /**
     * Missing extras become empty strings, so the string fields set from extras are never null.
     */
    public String stringExtra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }

    /** Reads a JSON array of {id, number, title, url, logo, rating, resumeSeconds, watched} into episodes. */
    public void readEpisodes(String json) {
        // With no JSON, episodes stays empty and focusedEpisodeIndex keeps its default of 0.
        if (json == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Missing keys fall back to org.json's defaults: empty strings, 0 and false, and a
                // number of i+1, so the third entry without a number is shown as 3.
                NativeSeriesEpisode episode = new NativeSeriesEpisode(o.optString("id"), o.optInt("number", i + 1), o.optString("title"),
                        o.optString("url"), o.optString("logo"), o.optString("rating"), o.optLong("resumeSeconds"), o.optBoolean("watched"));
                episodes.add(episode);
                // The first entry whose id equals the id extra, or whose url equals the url extra,
                // is the playing one; later matches are ignored.
                if (currentEpisodeIndex < 0 && (episode.id.equals(contentId) || episode.url.equals(streamUrl))) {
                    currentEpisodeIndex = i;
                }
            }
        } catch (JSONException e) {
            Log.e("FLY", "Invalid playlist JSON", e);
        }
        // The highlight starts on the playing episode, or on the first card when none matched.
        focusedEpisodeIndex = Math.max(currentEpisodeIndex, 0);
    }

    public TextView label(float sizeSp) {
        TextView text = new TextView(this);
        text.setTextColor(Color.WHITE);
        text.setTextSize(sizeSp);
        text.setPadding(dp(12), dp(8), dp(12), dp(8));
        return text;
    }

    public void place(FrameLayout root, View view, int gravity, int marginDp) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, gravity);
        params.setMargins(dp(marginDp), dp(marginDp), dp(marginDp), dp(marginDp));
        root.addView(view, params);
    }

    public int dp(int value) {
        // Truncates toward zero; at density 1.5, dp(12) is 18 pixels and dp(5) is 7.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public static String formatTime(long seconds) {
        // Minutes are not wrapped into hours: 125 gives 2:05 and 3700 gives 61:40.
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Plays url on the current player, or on a new one when there is none, and restarts the ticker. */
    public void initializePlayer(String url) {
        // A new session id on every call marks callbacks and started reports tied to the previous
        // stream as stale.
        streamUrl = url;
        sessionId = UUID.randomUUID().toString();
        ExoPlayer exo = player;
        // The player is built only once per activity, so later calls swap the media source on the
        // same instance and keep its listeners.
        if (exo == null) {
            exo = new ExoPlayer.Builder(this).build();
            player = exo;
            SharedPlayer.player = exo;
            playerListener = new PlaybackListener(this);
            exo.addListener(playerListener);
            // The player calls this on its playback thread, where its getters throw, so each call moves
            // to the main thread.
            FrameTimingListener frameTiming = new FrameTimingListener(this);
            exo.setVideoFrameMetadataListener((presentationTimeUs, releaseTimeNs, format, mediaFormat) ->
                    mainHandler.post(() -> frameTiming.onVideoFrameAboutToBeRendered(presentationTimeUs, releaseTimeNs, format, mediaFormat)));
            playerView.setPlayer(exo);
        }
        // A fresh data source factory is built on each call; it sets the HTTP user agent and
        // follows redirects between http and https.
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this, new DefaultHttpDataSource.Factory().setUserAgent("TelriNixPro/Android").setAllowCrossProtocolRedirects(true));
        exo.setMediaSource(buildMediaSource(url, dataSourceFactory));
        exo.prepare();
        exo.setPlayWhenReady(true);
        // The ticker is restarted so it starts over against the new media.
        startProgressTicker();
    }

    public void startProgressTicker() {
        // Removing the old task first keeps at most one ticker in the handler queue.
        stopProgressTicker();
        progressTickTask = new ProgressUpdater(this);
        mainHandler.post(progressTickTask);
    }

    public void stopProgressTicker() {
        mainHandler.removeCallbacks(progressTickTask);
        progressTickTask = null;
    }

    public boolean isCurrentSession(String session) {
        // A null-safe equality check, so a null session never matches a set one.
        return Intrinsics.areEqual(session, sessionId);
    }

    public void resetReadyInterruption() {
        readyInterruptionStartMs = 0L;
        readyInterruptionSessionId = null;
    }

    public void resetFrameStallState() {
        // lastFrameAtMs of 0 means no baseline, so checkRenderedFrameStall skips the gap check
        // until a new frame is timed.
        lastFramePtsUs = C.TIME_UNSET;
        lastFrameAtMs = 0L;
    }

    public void recordTsTimestampAnomaly(String reason) {
        // Example: anomalies at 5000 ms and 5600 ms record only the first; one at 6100 ms is
        // recorded, because the skipped one did not move lastTsAnomalyMs.
        long now = SystemClock.elapsedRealtime();
        // One event often shows as both a frame gap and a PTS jump: anomalies within 1 s count once.
        if (now - lastTsAnomalyMs < 1000L) {
            return;
        }
        lastTsAnomalyMs = now;
        tsAnomalies.add(now);
        Log.d("FLY", "TS anomaly: " + reason);
        maybeStartHlsProbe(reason);
    }

    /**
     * For live TS, 3 disruptions or anomalies within 60 s start the HLS probe of the .m3u8 twin, unless
     * a probe runs or monitoring is paused.
     */
    public void maybeStartHlsProbe(String reason) {
        // Example: disruptions at 10 s and 40 s and an anomaly at 65 s give a cutoff of 5 s and a
        // count of 3, so a probe starts; at 75 s the 10 s entry would be dropped.
        long cutoff = SystemClock.elapsedRealtime() - 60000L;
        tsDisruptions.removeIf(t -> t < cutoff);
        tsAnomalies.removeIf(t -> t < cutoff);
        if (tsDisruptions.size() + tsAnomalies.size() < 3 || hlsProbeRunning || tsMonitoringPaused
                || !"live".equals(contentType) || !isTsUrl(streamUrl)) {
            return;
        }
        // Set before the asynchronous fetch so further events cannot start a second probe;
        // handleHlsProbeResult clears it.
        hlsProbeRunning = true;
        // Cuts the final .ts, which isTsUrl confirmed above, so a path ending in live/7.ts becomes
        // live/7.m3u8; the callback carries the current session id and the candidate URL.
        String candidate = streamUrl.substring(0, streamUrl.length() - 3) + ".m3u8";
        Log.d("FLY", "HLS probe (" + reason + "): " + candidate);
        fetchHlsPlaylist(candidate, new FirstPlaylistCallback(this, sessionId, candidate));
    }

    /**
     * Fetches an HLS media playlist through the probe client and hands an HlsProbeResult (null when the
     * response is not 2xx, not #EXTM3U or has no segments) to callback on the main thread.
     */
    public void fetchHlsPlaylist(String url, Mapper callback) {
        // Built on first use and kept in a static field, so every instance shares one probe
        // client.
        if (hlsProbeClient == null) {
            hlsProbeClient = (HttpClient) HttpClientFactory.INSTANCE.create();
        }
        // enqueue runs the callbacks on a background thread, so each path posts its result to
        // mainHandler before the callback sees it.
        new RealCall(hlsProbeClient, new okhttp3.Request.Builder().url(url).build()).enqueue(new UpdateCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("FLY", "HLS playlist fetch failed: " + e);
                mainHandler.post(() -> callback.invoke(null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                HlsProbeResult result = null;
                try {
                    if (response.isSuccessful()) {
                        HlsPlaylist playlist = new HlsPlaylistParser().parse(Uri.parse(url), response.body.source().inputStream());
                        // A master playlist or one without segments leaves the result null, the
                        // same as a failed fetch.
                        if (playlist instanceof HlsMediaPlaylist && !((HlsMediaPlaylist) playlist).segments.isEmpty()) {
                            HlsMediaPlaylist media = (HlsMediaPlaylist) playlist;
                            String lastSegment = media.segments.get(media.segments.size() - 1).url;
                            // Target duration goes from microseconds to milliseconds, for example
                            // 6000000 to 6000; the last field joins media sequence and last
                            // segment URL, for example 1042 seg1042.ts.
                            result = new HlsProbeResult(media.targetDurationUs / 1000L, url, media.mediaSequence + " " + lastSegment);
                        }
                    }
                } catch (Exception e) {
                    Log.d("FLY", "HLS playlist parse failed: " + e);
                } finally {
                    // Closed in finally so the response is released even when parsing throws.
                    response.close();
                }
                HlsProbeResult finalResult = result;
                mainHandler.post(() -> callback.invoke(finalResult));
            }
        });
    }

    public boolean canFallbackCatchup() {
        // Only catchup over .ts qualifies, so tryCatchupFallback can rely on the URL ending in
        // .ts.
        return "catchup".equals(contentType) && isTsUrl(streamUrl);
    }

    public void tryCatchupFallback(String reason) {
        Log.d("FLY", "Catchup TS -> HLS: " + reason);
        // Set before initializePlayer so that fallbackPending is already true for everything that
        // runs for the new .m3u8 session.
        fallbackPending = true;
        // Same .ts to .m3u8 derivation as the live probe; it expects canFallbackCatchup to hold,
        // since it always removes the last three characters.
        initializePlayer(streamUrl.substring(0, streamUrl.length() - 3) + ".m3u8");
    }

    public void cancelCatchupFallback() {
        mainHandler.removeCallbacks(catchupFallbackTask);
        catchupFallbackTask = null;
    }

    public void cancelPendingTasks() {
        // Both retry tasks are removed and their fields cleared together, so no retry can fire for
        // a stream that was replaced or released.
        mainHandler.removeCallbacks(pendingSoftRetryTask);
        mainHandler.removeCallbacks(pendingHardRetryTask);
        pendingSoftRetryTask = null;
        pendingHardRetryTask = null;
    }

    public void sendPlaybackStarted() {
        MainActivity main = mainActivity();
        // Reported once per session: startedSessionId takes the current id, so later calls for the
        // same session return early.
        if (main == null || player == null || Intrinsics.areEqual(startedSessionId, sessionId)) {
            return;
        }
        startedSessionId = sessionId;
        // The position is sent in seconds as a double, for example 65400 ms becomes 65.4.
        main.runOnUiThread(new PlaybackStartedNotifier(main, contentType, contentId, player.getCurrentPosition() / 1000.0));
    }

    public void scheduleCatchupRefresh() {
        // Posted rather than run, so action 13 runs only after the caller's current work on the
        // main thread has finished.
        mainHandler.post(new PlayerActionTask(this, 13));
    }

    /** Shows each card's status and marks the focused and the playing episode. */
    public void refreshEpisodeStrip() {
        // Iterates cards, not episodes, so with no strip built nothing runs and episodeScrollView
        // is never touched.
        for (int i = 0; i < cards.size(); i++) {
            NativeSeriesEpisode episode = episodes.get(i);
            NativeCarouselCard card = cards.get(i);
            // Watched takes priority over a saved position: resumeSeconds 754 shows Resume 12:34,
            // and 0 shows no status.
            card.status.setText(episode.watched ? "Watched" : episode.resumeSeconds > 0 ? "Resume " + formatTime(episode.resumeSeconds) : "");
            // The focused card stands out only in focus mode; otherwise the playing card gets the
            // dimmer highlight and all others get no background.
            card.root.setBackgroundColor(episodeFocusMode && i == focusedEpisodeIndex ? 0xFFFFFFFF : i == currentEpisodeIndex ? 0x66FFFFFF : 0);
            if (i == focusedEpisodeIndex) {
                episodeScrollView.smoothScrollTo(card.root.getLeft(), 0);
            }
        }
    }

    public void updateResumePosition(long posMs) {
        if (currentEpisodeIndex >= 0 && currentEpisodeIndex < episodes.size()) {
            // Stored as whole seconds: 90500 ms becomes 90, which refreshEpisodeStrip and
            // playEpisodeAt read later.
            episodes.get(currentEpisodeIndex).resumeSeconds = posMs / 1000L;
        }
    }

    public void showPopupMessage(String msg) {
        // Goes through runOnUiThread so it may be called from any thread.
        runOnUiThread(new PlayerTask(this, msg, 2));
    }

    public void showTrailerOverlay(String msg) {
        // Cancels a running fade-out so the overlay is fully visible again right away.
        trailerOverlay.animate().cancel();
        trailerOverlay.setAlpha(1.0f);
        trailerOverlay.setVisibility(View.VISIBLE);
        trailerTextView.setText(msg);
    }

    public void showLiveInfo(String name, String epgNow, String epgNext, String number) {
        // The flag is set at once, while the text update runs on the UI thread; action 7 follows
        // after 3650 ms.
        isLiveOverlayShown = true;
        runOnUiThread(new LiveOverlayUpdater(this, epgNow, epgNext, number, name));
        mainHandler.postDelayed(new PlayerActionTask(this, 7), 3650L);
    }

    public void updateUpArrowVisibility() {
        if (upArrowView != null) {
            // The arrow hints that Up while the play button has focus enters episode focus mode,
            // which is the same condition dispatchKeyEvent checks; upArrowView exists only when
            // the strip was built.
            boolean show = episodeScrollView.getVisibility() == View.VISIBLE && !episodeFocusMode && isPlayButtonFocused();
            upArrowView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isPlayButtonFocused() {
        // Looks up the play/pause button inside the StyledPlayerView controller by its standard
        // view id.
        View button = playerView.findViewById(R.id.exo_play_pause);
        return button != null && button.isFocused();
    }

    public void cancelTitleAnimation() {
        if (titleView != null) {
            // The pending hide task and the running animation are both stopped before the field is
            // cleared.
            titleView.removeCallbacks(titleHideTask);
            titleView.animate().cancel();
        }
        titleHideTask = null;
    }

    public void releasePlayer() {
        // The ticker and retries are cancelled before release, so none of them can reach a
        // released player.
        stopProgressTicker();
        cancelPendingTasks();
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            // SharedPlayer's reference is cleared with the field, so other code does not keep
            // using a released instance.
            SharedPlayer.player = null;
            player = null;
        }
    }

    public void finishSafely() {
        // Guards against finishing twice, for example when Back arrives again while the activity
        // is already closing.
        if (isFinishing()) {
            return;
        }
        releasePlayer();
        finish();
    }

    public void showEpisodeStrip(boolean show) {
        if (show) {
            // Opening the strip refreshes the cards first; closing it clears overlayShown, and
            // either way the matching action runs synchronously, not posted.
            refreshEpisodeStrip();
        } else {
            overlayShown = false;
        }
        new PlayerActionTask(this, show ? 14 : 15).run();
    }

    public void playEpisodeAt(int index) {
        NativeSeriesEpisode episode = episodes.get(index);
        currentEpisodeIndex = index;
        focusedEpisodeIndex = index;
        streamUrl = episode.url;
        contentId = episode.id;
        // A watched episode always starts at 0, and any other starts at its saved resumeSeconds.
        startPositionSec = episode.watched ? 0.0 : episode.resumeSeconds;
        resumeSeekScheduled = false;
        // Both resume-seek flags are reset, because they described the previous episode's
        // position.
        resumeSeekDone = false;
        // The chosen episode starts with no retry of the previous one pending and its own count.
        cancelPendingTasks();
        retryCount = 0;
        refreshEpisodeStrip();
        if (startPositionSec > 0.0) {
            showResumePrompt();
        } else {
            initializePlayer(streamUrl);
        }
    }

    public void showResumePrompt() {
        // A previous episode stops behind the prompt, so it cannot take the new resume seek.
        if (player != null) {
            // With no player yet, as for a first vod with a saved position, nothing needs
            // stopping.
            player.stop();
        }
        isResumePromptVisible = true;
        resumeFocusYes = true;
        // The saved position is truncated to whole seconds for the label, so 754.9 reads Resume
        // from 12:34.
        resumeYesButton.setText("Resume from " + formatTime((long) startPositionSec));
        updateResumeButtons();
        resumePrompt.setVisibility(View.VISIBLE);
        // Brought to the front so the prompt is drawn above overlays added after it, such as the
        // popup.
        resumePrompt.bringToFront();
    }

    public void updateResumeButtons() {
        resumeYesButton.setBackgroundColor(resumeFocusYes ? Color.WHITE : 0);
        resumeYesButton.setTextColor(resumeFocusYes ? Color.BLACK : Color.WHITE);
        resumeNoButton.setBackgroundColor(resumeFocusYes ? 0 : Color.WHITE);
        resumeNoButton.setTextColor(resumeFocusYes ? Color.WHITE : Color.BLACK);
    }

    /** "Yes" keeps the saved position, "no" starts from 0; playback then starts. */
    public void confirmPendingResume() {
        isResumePromptVisible = false;
        resumePrompt.setVisibility(View.GONE);
        // Start over discards the saved position before the player is created; confirming resume
        // keeps startPositionSec unchanged.
        if (!resumeFocusYes) {
            startPositionSec = 0.0;
        }
        initializePlayer(streamUrl);
    }

    public boolean canOpenOverlay() {
        // Needs episodes to show and no open resume prompt, which keeps the prompt's key handling
        // in charge.
        return !episodes.isEmpty() && !isResumePromptVisible;
    }

    public void showOverlay(boolean show) {
        overlayShown = show;
        showEpisodeStrip(show);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        boolean horizontal = code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_RIGHT;
        boolean confirm = code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER;
        // Back is consumed on both down and up, but acts only on down, so one press closes the
        // player once.
        if (code == KeyEvent.KEYCODE_BACK) {
            if (down) {
                if (controlsLocked) {
                    // With the strip locked, Back only hides the strip and the player stays open.
                    showEpisodeStrip(false);
                } else {
                    // The page runs its own Back handling for the closed player.
                    MainActivity main = mainActivity();
                    if (main != null) {
                        main.runOnUiThread(new MainActivityActionTask(main, 24));
                    }
                    finishSafely();
                }
            }
            return true;
        }
        // While the prompt is open every key is consumed: left selects resume, right selects start
        // over, and center or Enter confirms.
        if (isResumePromptVisible) {
            if (down && horizontal) {
                resumeFocusYes = code == KeyEvent.KEYCODE_DPAD_LEFT;
                updateResumeButtons();
            } else if (down && confirm) {
                confirmPendingResume();
            }
            return true;
        }
        if (controlsLocked) {
            if (episodeFocusMode) {
                if (down && horizontal) {
                    int step = code == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1;
                    // Clamped at both ends: with 5 episodes, pressing right on index 4 stays at 4,
                    // and pressing left on 0 stays at 0.
                    focusedEpisodeIndex = Math.max(0, Math.min(episodes.size() - 1, focusedEpisodeIndex + step));
                    refreshEpisodeStrip();
                } else if (down && confirm) {
                    // The index is taken before the strip is hidden, so the episode played is the
                    // one highlighted when confirm was pressed.
                    int index = focusedEpisodeIndex;
                    showEpisodeStrip(false);
                    playEpisodeAt(index);
                } else if (down && code == KeyEvent.KEYCODE_DPAD_DOWN) {
                    showEpisodeStrip(false);
                }
                return true;
            }
            if (down && code == KeyEvent.KEYCODE_DPAD_UP && isPlayButtonFocused()) {
                episodeFocusMode = true;
                refreshEpisodeStrip();
                updateUpArrowVisibility();
                return true;
            }
            boolean handled = super.dispatchKeyEvent(event);
            // After default handling, action 6 is posted so it runs once the focus change from
            // this key has been applied.
            mainHandler.post(new PlayerActionTask(this, 6));
            return handled;
        }
        if (down && code == KeyEvent.KEYCODE_DPAD_UP && canOpenOverlay()) {
            showOverlay(true);
            return true;
        }
        // Left and right seek only while the controller is hidden; live and trailer content leave
        // these keys to the default handling.
        if (horizontal && !controlsVisible && isSeekEnabled && !"live".equals(contentType) && !"trailer".equals(contentType)) {
            if (down && player != null) {
                long delta = code == KeyEvent.KEYCODE_DPAD_LEFT ? -10000L : 10000L;
                // Clamped at 0: at 5000 ms a left press seeks to 0 while seekOffsetMs still drops
                // by 10000.
                player.seekTo(Math.max(0L, player.getCurrentPosition() + delta));
                seekOffsetMs += delta;
                // A minus sign comes from the number itself, so only positive totals get a plus,
                // for example -10s or +20s.
                seekFeedbackView.setText((seekOffsetMs > 0 ? "+" : "") + seekOffsetMs / 1000L + "s");
                seekFeedbackView.animate().cancel();
                seekFeedbackView.setAlpha(1.0f);
                seekFeedbackView.setVisibility(View.VISIBLE);
                mainHandler.removeCallbacks(seekFeedbackTask);
                seekFeedbackTask = new PlayerActionTask(this, 10);
                // Each press replaces the pending feedback task, so action 10 runs 800 ms after
                // the last press.
                mainHandler.postDelayed(seekFeedbackTask, 800L);
            }
            return true;
        }
        // Taken before the default dispatch, because that dispatch can show the controller and the
        // visibility listener would then update controlsVisible.
        boolean wasHidden = !controlsVisible;
        boolean handled = super.dispatchKeyEvent(event);
        if (down && wasHidden && (code == KeyEvent.KEYCODE_DPAD_DOWN || confirm)) {
            mainHandler.postDelayed(new PlayerActionTask(this, 11), 250L);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Records whether playback was running so onResume restarts only a stream the user had
            // not paused.
            wasPlayingBeforePause = player.isPlaying();
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No frame rendered while paused, so the gap before the next one is not a stall.
        resetFrameStallState();
        // Playback restarts only if it was playing at onPause, and with no player nothing happens.
        if (player != null && wasPlayingBeforePause) {
            player.play();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes every pending task and message first, so none runs on a destroyed activity or a
        // released player.
        mainHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        // Cleared only while it still points at this instance, so a newer player that set
        // activityRef keeps its reference.
        if (activityRef != null && activityRef.get() == this) {
            activityRef = null;
        }
        super.onDestroy();
    }
}
