/*
 * Drives PlayerActivityExo under Robolectric against a MockWebServer serving generated media,
 * checking page reports, resume, retries, stream fallbacks, overlays and gestures. Each request is
 * logged with its fake uptime, so retry timing is checked by gaps between requests. run() advances
 * the main looper's fake clock in small steps while sleeping real time so the player's loader
 * threads keep pace, and note() records each new popup text with when it appeared. Tests that
 * check page calls first call startMain so scripts land in js; start() finishes any previous
 * player before launching the next.
 */
package com.telrinix.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import app.player.JsBridge;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityExoTest {
    /**
     * Started in setUp and shut down in tearDown, so each test gets a fresh server.
     */
    final MockWebServer server = new MockWebServer();
    /** "path@fakeMs" of each request, popup texts and page calls as they appear. */
    final List<String> hits = new ArrayList<>(), popups = new ArrayList<>(), js = new ArrayList<>();
    /**
     * When false the playlist always lists s0 to s2, so a probe sees it standing still.
     */
    boolean playlistAdvances = true;
    long stepMs = 50; // fake ms per real 4 ms: smaller where request times are measured
    PlayerActivityExo a;
    String id = "e1";

    /** Mono 8 kHz mu-law WAV: no renderer here takes it, so the player's clock runs on Robolectric's time. */
    static byte[] wav(int seconds) {
        // A 44-byte header, then one byte per sample at 8000 samples a second: 3 s gives 24044
        // bytes in all.
        ByteBuffer b = ByteBuffer.allocate(44 + seconds * 8000).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus the 8 bytes of RIFF id and size field.
        b.put("RIFF".getBytes()).putInt(36 + seconds * 8000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 7)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(seconds * 8000);
        return b.array();
    }

    /** One second of ADTS frames (AAC LC, 8 kHz, mono) with empty payloads: an HLS packed-audio segment. */
    static byte[] adts() {
        // Eight frames of 15 bytes: a 7-byte header, then 8 zero payload bytes.
        ByteBuffer b = ByteBuffer.allocate(8 * 15);
        for (int i = 0; i < 8; i++) b.put(new byte[] {(byte) 0xFF, (byte) 0xF1, (byte) 0x6C, 0x40, 0x01, (byte) 0xFF, (byte) 0xFC}).put(new byte[8]);
        return b.array();
    }

    MockResponse media(String path) {
        // Playlist paths are checked first, so /bad.m3u8 and /hang.m3u8 get a working playlist;
        // the catchup fallback relies on this.
        if (path.endsWith(".m3u8")) {
            if (path.startsWith("/x")) return new MockResponse().setResponseCode(404);
            // A live playlist that gains a 1 s segment each second (the window grows, so the position in it advances).
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n");
            // last grows with fake time: at 5000 ms uptime it is 7, giving s0 to s7; frozen, it
            // stays 2.
            for (long n = 0, last = playlistAdvances ? SystemClock.uptimeMillis() / 1000 + 2 : 2; n <= last; n++) m3u8.append("#EXTINF:1.0,\ns" + n + ".aac\n");
            return new MockResponse().setBody(m3u8.toString());
        }
        if (path.endsWith(".aac")) return new MockResponse().setBody(new Buffer().write(adts()));
        if (path.startsWith("/bad")) return new MockResponse().setBody("not media");
        if (path.startsWith("/hang")) return new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
        // Every other path gets WAV: 3 s for paths starting /short, 60 s otherwise, so e.ts and
        // e1.mp4 outlast each test.
        return new MockResponse().setBody(new Buffer().write(wav(path.startsWith("/short") ? 3 : 60)));
    }

    @Before public void setUp() throws Exception {
        // These statics hand playlists and messages to the next player start; clearing them keeps
        // one test's data out of the next.
        PlayerActivityExo.pendingSeriesJson = PlayerActivityExo.pendingMovieJson = PlayerActivityExo.pendingMessage = null;
        MainActivity.currentActivity = null;
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                // "app:" marks a request that came through the project's HTTP layer, not the player.
                String by = String.valueOf(r.getHeader("User-Agent")).startsWith("TelriNix") ? "" : "app:";
                // dispatch runs on server threads while tests read hits, so both sides lock on the
                // list.
                synchronized (hits) { hits.add(by + r.getPath() + "@" + SystemClock.uptimeMillis()); }
                return media(r.getPath());
            }
        });
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
    }

    @After public void tearDown() throws Exception {
        if (a != null) a.finishSafely();
        server.shutdown();
    }

    /** The page: MainActivity, whose WebView here notes each call the player makes. */
    void startMain() {
        MainActivity main = MainActivityTest.startWithNetwork();
        // The page's WebView becomes one that only records scripts, so page calls can be checked
        // as strings in js.
        main.webView = new android.webkit.WebView(main) {
            @Override public void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) { js.add(script); }
        };
    }

    PlayerActivityExo start(String type, String path, double position) {
        // Only one player runs at a time, and a always refers to the latest.
        if (a != null) a.finishSafely();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivityExo.class)
                .putExtra("url", server.url(path).toString()).putExtra("type", type).putExtra("id", id).putExtra("title", "News")
                .putExtra("epgNow", "Talk ").putExtra("epgNext", "Film").putExtra("number", "7").putExtra("position", position);
        return a = Robolectric.buildActivity(PlayerActivityExo.class, i).setup().get();
    }

    /** Runs ms of fake time task by task in steps, giving the player's threads real time, and notes what the page and popup show. */
    void run(long ms) throws InterruptedException {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each round advances to stepMs past now, capped at end, and the loop stops once end is
        // reached; with stepMs 50, run(1000) takes 20 rounds and about 80 ms of real sleep.
        for (long end = SystemClock.uptimeMillis() + ms, step; (step = Math.min(end, SystemClock.uptimeMillis() + stepMs)) > SystemClock.uptimeMillis(); ) {
            // The real sleep lets loader and playback threads, which don't follow the fake clock,
            // catch up before fake time moves on.
            Thread.sleep(4);
            // Due tasks run one at a time with a note after each, so a popup that shows and hides
            // within one step is still recorded; a zero time means nothing is scheduled.
            for (Duration next; !(next = looper.getNextScheduledTaskTime()).isZero() && next.toMillis() <= step; note()) looper.runOneTask();
            looper.idleFor(Duration.ofMillis(step - SystemClock.uptimeMillis()));
            note();
        }
    }

    void note() {
        String popup = a.popupContainer.getVisibility() == View.VISIBLE ? a.popupTextView.getText() + "@" + SystemClock.uptimeMillis() : null;
        // A popup is added only when its text differs from the last noted, so it keeps the time it
        // first showed.
        if (popup != null && (popups.isEmpty() || !text(popups.get(popups.size() - 1)).equals(text(popup)))) popups.add(popup);
    }

    /**
     * The time follows the last '@', so an '@' inside the text stays in it.
     */
    static String text(String noted) { return noted.substring(0, noted.lastIndexOf('@')); }
    static long time(String noted) { return Long.parseLong(noted.substring(noted.lastIndexOf('@') + 1)); }

    /** The second request came expected ms after the first, plus the little time a request takes. */
    static void assertGap(long expected, String first, String second) {
        long gap = time(second) - time(first);
        // Up to 300 ms of request latency is allowed: for 1500 expected, gaps of 1500 to 1799
        // pass.
        assertTrue(gap + " ms", gap >= expected && gap < expected + 300);
    }

    List<String> hitsOf(String path) {
        List<String> out = new ArrayList<>();
        // Matching path plus '@' keeps "/bad.mp4" and "app:/bad.mp4" apart; pass "app:/e.m3u8" to
        // count requests from the project's own HTTP layer.
        synchronized (hits) { for (String h : hits) if (h.startsWith(path + "@")) out.add(h); }
        return out;
    }

    static boolean logged(String part) {
        return org.robolectric.shadows.ShadowLog.getLogsForTag("FLY").stream().anyMatch(l -> l.msg.contains(part));
    }

    boolean saw(String part) {
        for (String s : js) if (s.contains(part)) return true;
        return false;
    }

    void key(int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    static final String SERIES = "[{\"id\":\"e1\",\"number\":1,\"title\":\"One\",\"url\":\"%s\"},{\"id\":\"e2\",\"number\":2,\"title\":\"Two\",\"url\":\"%s\"}]";

    @Test public void playsAndReportsToThePageAndMarksTheEndedEpisodeWatched() throws Exception {
        startMain();
        // The bridge hands the episode list over before the player starts; /short1.mp4 is the 3 s
        // WAV.
        new JsBridge(MainActivity.currentActivity.get()).setSeriesPlaylist(String.format(SERIES, server.url("/short1.mp4"), server.url("/e2.mp4")));
        start("series", "/short1.mp4", 0);
        run(5000);
        assertSame(a.player, a.playerView.getPlayer());
        // Started on ready, progress each second of the 3 s (none while loading), then the end.
        assertTrue(js.toString(), js.size() >= 4 && js.get(0).contains("onAndroidPlaybackStarted('series','e1',"));
        // Every call between the first and the last is a progress report.
        for (String call : js.subList(1, js.size() - 1)) assertTrue(call.contains("onAndroidPlaybackProgress('series','e1',"));
        assertTrue(js.get(js.size() - 1).contains("onAndroidPlaybackEnded('series','e1')"));
        assertTrue(a.episodes.get(0).watched);
        assertEquals("Watched", a.cards.get(0).status.getText().toString());
        id = "notif_video"; // reports even while it loads
        // /hang.mp4 never answers, so this vod never loads.
        start("vod", "/hang.mp4", 0);
        run(1500);
        assertTrue(saw("onAndroidPlaybackProgress('vod','notif_video',0.0,"));
    }

    @Test public void resumePromptSeeksOnceOnYesAndStartsAtZeroOnNo() throws Exception {
        PlayerActivityExo.pendingSeriesJson = String.format(SERIES, server.url("/e1.mp4"), server.url("/e2.mp4"));
        // A 20 s start position shows the resume prompt and holds off building a player.
        start("series", "/e1.mp4", 20);
        assertTrue(a.isResumePromptVisible);
        assertNull(a.player);
        a.resumeYesButton.performClick();
        run(1000);
        assertTrue(a.resumeSeekDone);
        assertTrue(a.player.getCurrentPosition() >= 20000);
        // After a manual seek back to 2 s the position stays low, so the resume seek is not
        // repeated.
        a.player.seekTo(2000);
        run(2000);
        assertTrue(a.player.getCurrentPosition() < 5000);
        assertTrue(a.episodes.get(0).resumeSeconds >= 2 && a.episodes.get(0).resumeSeconds < 10);
        start("vod", "/e1.mp4", 20);
        // RIGHT then CENTER pick the prompt's other button, which here starts at zero.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        run(1000);
        assertFalse(a.isResumePromptVisible);
        assertTrue(a.player.isPlaying());
        assertTrue(a.player.getCurrentPosition() < 2000);
    }

    void swipe(float dy) {
        long t = SystemClock.uptimeMillis();
        // Actions 0, 2 and 1 are down, move and up; a negative dy swipes upward over 80 ms.
        a.playerView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 500, 500, 0));
        a.playerView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, 2, 500, 500 + dy, 0));
        a.playerView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, 1, 500, 500 + dy, 0));
    }

    @Test public void episodeStripOpensBySwipeOrUpAndPlaysTheChosenMovie() throws Exception {
        PlayerActivityExo.pendingMovieJson = String.format(SERIES, server.url("/e1.mp4"), server.url("/e2.mp4"));
        start("vod", "/e1.mp4", 0);
        assertEquals(2, a.cards.size());
        run(500);
        // Swiping up opens the episode strip, shows the arrow and turns seeking off while the
        // strip is up.
        swipe(-200);
        assertEquals(View.VISIBLE, a.episodeScrollView.getVisibility());
        assertEquals("\u2303", a.upArrowView.getText().toString());
        assertFalse(a.isSeekEnabled);
        a.cards.get(1).root.performClick();
        assertEquals(View.GONE, a.episodeScrollView.getVisibility());
        assertTrue(a.streamUrl.endsWith("/e2.mp4"));
        run(500);
        key(KeyEvent.KEYCODE_DPAD_UP);
        run(300);
        assertTrue(a.isPlayButtonFocused());
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("e1", a.contentId);
        // Once the controls hide, RIGHT seeks at least 10 s forward.
        run(1000);
        assertFalse(a.controlsVisible);
        long before = a.player.getCurrentPosition();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(a.player.getCurrentPosition() >= before + 10000);
    }

    @Test public void errorsRetrySoftlyThenHardThenFailAndIgnoreOlderSessions() throws Exception {
        // A smaller step gives more real time per fake millisecond, so request times track the
        // retry delays closely.
        stepMs = 20;
        start("vod", "/bad.mp4", 0);
        run(15000);
        List<String> tries = hitsOf("/bad.mp4");
        // One first try plus five retries: three soft ones 1500 ms apart, two hard ones 2000 ms
        // apart, then failure.
        assertEquals(6, tries.size());
        long[] gaps = {1500, 1500, 1500, 2000, 2000};
        for (int n = 0; n < 5; n++) assertGap(gaps[n], tries.get(n), tries.get(n + 1));
        // Both hard retries show the same text, which note() keeps once, so five retries give five
        // popup texts ending in the failure.
        assertEquals("[Reconnecting... (1), Reconnecting... (2), Reconnecting... (3), Reconnecting stream..., Stream failed]",
                popups.stream().map(PlayerActivityExoTest::text).collect(java.util.stream.Collectors.toList()).toString());
        // Resetting the count and raising an error schedules a retry; loading a new URL before it
        // fires starts a new session, so that retry is dropped and logged.
        a.retryCount = 0;
        a.playerListener.onPlayerError(new PlaybackException("x", null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED));
        a.initializePlayer(server.url("/e1.mp4").toString());
        run(2000);
        assertTrue(logged("SKIP retry (session changed)"));
    }

    @Test public void aChosenEpisodeStartsWithItsOwnRetriesAndNoneOfThePreviousPending() throws Exception {
        stepMs = 20;
        PlayerActivityExo.pendingSeriesJson = "[{\"id\":\"e1\",\"url\":\"" + server.url("/bad1.mp4") + "\"},{\"id\":\"e2\",\"url\":\""
                + server.url("/bad2.mp4") + "\"},{\"id\":\"e3\",\"url\":\"" + server.url("/bad3.mp4") + "\",\"resumeSeconds\":20}]";
        start("series", "/bad1.mp4", 0);
        // 12 s lets e1 run through all its retries to failure.
        run(12000);
        assertEquals("Stream failed", text(popups.get(popups.size() - 1)));
        popups.clear();
        a.cards.get(1).root.performClick();
        run(1000);
        // The chosen episode counts its retries from one.
        assertEquals("Reconnecting... (1)", text(popups.get(0)));
        // Chosen while that retry waits: the prompt holds the episode back.
        a.cards.get(2).root.performClick();
        run(2500);
        // e3's resume point shows the prompt, and in 2.5 s, longer than a soft-retry gap, nothing
        // requested /bad3.mp4.
        assertTrue(a.isResumePromptVisible);
        assertTrue(hitsOf("/bad3.mp4").isEmpty());
    }

    @Test public void liveThatStopsReconnectsAfterSixSecondsUnlessReady() throws Exception {
        startMain();
        start("live", "/e.ts", 0);
        run(1000);
        Object first = a.player;
        a.player.pause();
        // Paused while ready, the stream is left alone even after 6.5 s.
        run(6500);
        assertSame(first, a.player);
        // /short.ts runs out after 3 s: 3.5 s later the player is unchanged, but by 9.5 s a new
        // one has replaced it.
        a.initializePlayer(server.url("/short.ts").toString());
        run(3500);
        assertSame(first, a.player);
        run(6000);
        assertNotSame(first, a.player);
        assertTrue(saw("window.isFullscreen = true"));
    }

    @Test public void trailerShowsItsCoverRetriesOnceThenFailsAndCloses() throws Exception {
        startMain();
        // A trailer that loads hides its cover within a second.
        start("trailer", "/e1.mp4", 0);
        run(1000);
        assertEquals(View.GONE, a.trailerOverlay.getVisibility());
        stepMs = 20;
        start("trailer", "/bad.mp4", 0);
        run(500);
        assertEquals(View.VISIBLE, a.trailerOverlay.getVisibility());
        assertEquals("", a.trailerTextView.getText().toString());
        run(1500);
        List<String> tries = hitsOf("/bad.mp4");
        // One retry, 1200 ms after the first try, before giving up.
        assertEquals(2, tries.size());
        assertGap(1200, tries.get(0), tries.get(1));
        assertEquals("Unable to load trailer", a.trailerTextView.getText().toString());
        assertTrue(saw("window.onAndroidTrailerFailed()"));
        // The failure text shows first; the activity closes within the next 1.5 s.
        assertFalse(a.isFinishing());
        run(1500);
        assertTrue(a.isFinishing());
    }

    @Test public void catchupFallsBackToHlsOnErrorOrSixSecondsOfBuffering() throws Exception {
        startMain();
        start("catchup", "/bad.ts", 0);
        run(3000);
        // A failing TS catchup switches to the same path ending .m3u8 and tells the page to prefer
        // HLS.
        assertTrue(a.streamUrl.endsWith("/bad.m3u8"));
        assertTrue(saw("localStorage.setItem('playerCatchupMode', 'hls')"));
        start("catchup", "/hang.ts", 0);
        run(5000);
        // A catchup that never answers is still on TS at 5 s and has switched by 6 s.
        assertTrue(a.streamUrl.endsWith("/hang.ts"));
        run(1000);
        assertTrue(a.streamUrl.endsWith("/hang.m3u8"));
    }

    @Test public void liveTsTroubleProbesTheHlsTwinSwitchesToItAndGoesBackWhenItFails() throws Exception {
        startMain();
        start("live", "/e.ts", 0);
        run(1000);
        assertEquals(1, a.tsDisruptions.size()); // it buffered at start
        app.player.FrameTimingListener frames = new app.player.FrameTimingListener(a);
        // A presentation time that goes backwards, 10,000,000 then 9,000,000 µs, counts as one
        // anomaly.
        frames.onVideoFrameAboutToBeRendered(10_000_000, 0, new Format.Builder().build(), null);
        frames.onVideoFrameAboutToBeRendered(9_000_000, 0, new Format.Builder().build(), null);
        assertEquals(1, a.tsAnomalies.size());
        a.playerListener.onPlayerError(new PlaybackException("x", null, PlaybackException.ERROR_CODE_DECODING_FAILED));
        assertTrue(a.hlsProbeRunning);
        run(1500);
        // The probe fetched the twin playlist twice through the app's HTTP layer, then played it
        // while keeping the TS URL.
        assertEquals(2, hitsOf("app:/e.m3u8").size());
        assertTrue(a.streamUrl.endsWith("/e.m3u8") && a.tsUrl.endsWith("/e.ts"));
        run(11000);
        assertTrue(saw("localStorage.setItem('playerMode', 'hls')"));
        a.hlsCandidatePending = true; // a candidate not yet confirmed
        a.playerListener.onPlayerError(new PlaybackException("x", null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED));
        // An error while the HLS candidate is still pending sends playback back to TS.
        assertTrue(a.streamUrl.endsWith("/e.ts"));
    }

    @Test public void aLiveTsStopWhileReadyIsTimedAsAnAnomaly() throws Exception {
        start("live", "/e.ts", 0);
        run(1000);
        // Handling audio focus makes the player request focus, whose listener the shadow
        // AudioManager keeps.
        a.player.setAudioAttributes(com.google.android.exoplayer2.audio.AudioAttributes.DEFAULT, true);
        android.media.AudioManager audio = (android.media.AudioManager) a.getSystemService(android.content.Context.AUDIO_SERVICE);
        android.media.AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT); // READY, wants to play, suppressed
        run(2500);
        focus.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_GAIN);
        run(100);
        // Resuming after 2.5 s stopped while ready is logged with this text and counted as one
        // anomaly.
        assertTrue(logged("READY playback interruption 25"));
        assertEquals(1, a.tsAnomalies.size());
    }

    @Test public void probeKeepsTsForAStillOrMissingPlaylistAndLongBufferingOrStallRestarts() throws Exception {
        playlistAdvances = false;
        for (String path : new String[] {"/e.ts", "/x.ts"}) {
            start("live", path, 0);
            run(500);
            // Three disruptions start a probe.
            for (int n = 0; n < 3; n++) PlayerActivityExo.recordTsDisruption(a, "test");
            run(2000);
            assertFalse(a.hlsProbeRunning);
            assertTrue(a.streamUrl.endsWith(path));
        }
        // e's still playlist was fetched twice; x's only once, since it returned 404.
        assertEquals(2, hitsOf("app:/e.m3u8").size());
        assertEquals(1, hitsOf("app:/x.m3u8").size());
        for (String path : new String[] {"/hang.ts", "/e.ts"}) { // buffering 8 s, then a position stalled 6 ticks
            start("live", path, 0);
            Object first = a.player;
            a.player.setPlaybackSpeed(0.01f);
            run(5500);
            assertSame(first, a.player);
            run(3000);
            // Both keep the first player at 5.5 s and are restarted by 8.5 s.
            assertNotSame(first, a.player);
        }
        assertTrue(logged("TS BUFFER TIMEOUT") && logged("TS disruption: position stalled"));
    }

    static void fling(app.player.GestureHandler gestures, float dx, float dy) {
        gestures.onFling(android.view.MotionEvent.obtain(0, 0, 0, 500, 500, 0), android.view.MotionEvent.obtain(0, 50, 1, 500 + dx, 500 + dy, 0), 0, 0);
    }

    @Test public void overlaysShowQualityAndFadeAndFlingsBecomeKeys() throws Exception {
        startMain();
        start("live", "/e.ts", 0);
        Format video = new Format.Builder().setWidth(1920).setHeight(1080).setSampleMimeType("video/avc").setFrameRate(25f).build();
        a.playerListener.onTracksChanged(new com.google.android.exoplayer2.Tracks(com.google.common.collect.ImmutableList.of(new com.google.android.exoplayer2.Tracks.Group(
                new com.google.android.exoplayer2.source.TrackGroup(video), false, new int[] {4}, new boolean[] {true}))));
        run(500);
        // The trailing space of the "Talk " extra is gone in the overlay.
        assertEquals("7  News\nNow: Talk\nNext: Film", a.liveOverlayText.getText().toString());
        assertEquals("FHD 1080p | H264 | 25fps", a.qualityTextView.getText().toString());
        assertEquals(View.VISIBLE, a.liveOverlay.getVisibility());
        run(3500);
        assertEquals(View.GONE, a.liveOverlay.getVisibility());
        JsBridge page = new JsBridge(MainActivity.currentActivity.get());
        // Arguments go title, now, next, number, as the overlay text below shows.
        page.showLiveOverlay("Sport", "Match", "News", "9");
        page.showMessage("Hello");
        run(300);
        assertEquals("9  Sport\nNow: Match\nNext: News", a.liveOverlayText.getText().toString());
        assertEquals("Hello", a.popupTextView.getText().toString());
        assertEquals(View.VISIBLE, a.popupContainer.getVisibility());
        run(2000);
        assertEquals(View.GONE, a.popupContainer.getVisibility());

        start("vod", "/e1.mp4", 0);
        run(1000);
        a.playerView.hideController(); // shown for good: it was still fading in when playWhenReady came
        run(1000);
        assertFalse(a.controlsVisible);
        app.player.GestureHandler gestures = new app.player.GestureHandler(a, 2);
        fling(gestures, 300, 0);
        // The first fling doesn't seek; one 500 ms later adds 10 s to the pending offset.
        assertEquals(0, a.seekOffsetMs);
        run(500);
        fling(gestures, 300, 0);
        assertEquals(10000, a.seekOffsetMs);
        fling(gestures, 0, 300);
        assertTrue(a.controlsVisible);
        run(1000);
        // With the progress bar focused, a leftward fling seeks back.
        a.playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_progress).requestFocus();
        long before = a.player.getCurrentPosition();
        fling(gestures, -300, 0);
        run(1500);
        assertTrue(a.player.getCurrentPosition() < before);
    }
}
