/*
 * Drives live TV and the mini preview in the main activity against a local MockWebServer, acting
 * as the page through the bridge and as the remote through keys and touches. The dispatcher
 * records every path and serves a one-segment playlist, ADTS audio, a hanging reply, a master
 * playlist with subtitles, non-media bytes or 404 depending on the path. Media loads on real
 * threads while the UI runs on the fake clock, so waitFor alternates both. After each test the
 * shared player is released and the server is stopped.
 */
package app.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.video.VideoSize;
import com.telrinix.pro.MainActivity;
import com.telrinix.pro.MainActivityTest;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Live TV in MainActivity, driven as the page (bridge, links) and the remote (keys, touches) do. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {
    /**
     * Minimal media playlist with one 2 s segment pointing at seg.aac and an end marker, so
     * playback can reach READY or ENDED quickly.
     */
    static final String PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nseg.aac\n#EXT-X-ENDLIST\n";
    final MockWebServer server = new MockWebServer();
    /**
     * Synchronized because the server's dispatcher thread appends while the test thread counts.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    MainActivity activity;
    JsBridge bridge;

    @Before
    public void start() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                requests.add(path);
                if (path.endsWith(".aac")) return new MockResponse().setBody(new Buffer().write(adts()));
                // bad, gone and ok share this playlist, so the .m3u8 twin of a failing .ts URL
                // always plays.
                if (path.equals("/ok.m3u8") || path.equals("/bad.m3u8") || path.equals("/gone.m3u8")) return new MockResponse().setBody(PLAYLIST);
                // NO_RESPONSE keeps the connection open without answering, so the player stays
                // buffering.
                if (path.equals("/slow.m3u8")) return new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
                if (path.equals("/multi.m3u8")) return new MockResponse().setBody("#EXTM3U\n"
                        + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"English\",LANGUAGE=\"en\",URI=\"subs.m3u8\"\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=100000,CODECS=\"mp4a.40.2\",SUBTITLES=\"s\"\nok.m3u8\n");
                // Every .ts except gone.ts gets a body that is not media, so the fetch succeeds
                // but playback fails; gone.ts falls through to 404.
                if (path.endsWith(".ts") && !path.equals("/gone.ts")) return new MockResponse().setBody("not a media file");
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
        activity = MainActivityTest.startWithNetwork();
        bridge = (JsBridge) shadowOf(activity.getWebView()).getJavascriptInterface("Android");
    }

    @After
    public void stop() throws Exception {
        // Clears the static reference before releasing, so nothing later can reach a released
        // player through it.
        ExoPlayer player = SharedPlayer.player;
        SharedPlayer.player = null;
        if (player != null) player.release();
        server.shutdown();
    }

    /** Twenty ADTS frames (AAC LC, 44.1 kHz, stereo), a tiny HLS packed-audio segment. */
    static byte[] adts() {
        byte[] frame = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x01, (byte) 0xBF, (byte) 0xFC, 0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C};
        // The same frame is repeated 20 times back to back, 260 bytes in all.
        byte[] out = new byte[frame.length * 20];
        for (int i = 0; i < 20; i++) System.arraycopy(frame, 0, out, i * frame.length, frame.length);
        return out;
    }

    String url(String path) {
        return server.url(path).toString();
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the loader threads and the fake clock run until condition holds (20 s of clock at most). */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 20 ms of fake time (20 s) with a 3 ms real sleep each, giving
        // loader threads real time to deliver their results.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(3);
        }
        // Checked again after the loop, so a condition that never holds fails the test instead of
        // returning silently.
        assertTrue(condition.getAsBoolean());
    }

    int count(String path) {
        // Copies the list first, because Collections.frequency iterates and iterating a
        // synchronized list unlocked would race with the dispatcher appending.
        return Collections.frequency(new ArrayList<>(requests), path);
    }

    String lastJs() {
        // String.valueOf turns a missing script into "null", so the contains checks never throw.
        return String.valueOf(shadowOf(activity.getWebView()).getLastEvaluatedJavascript());
    }

    void key(int code) {
        MainActivity.sendKeyPress(activity, code);
        // A short idle lets work posted by the key handler run before the next key.
        idle(10);
    }

    /** A touch at (x, y) from t ms after now; a second point makes it a drag. */
    static void touch(View view, long t, float x, float x2) {
        // Event times are offset by t from now, so a second touch at t = 100 falls close enough to
        // form a double tap.
        long now = SystemClock.uptimeMillis() + t;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        // The move is sent only when x2 differs, so equal points make a plain tap; the up event is
        // always at x2.
        if (x2 != x) view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x2, 100, 0));
    }

    static void doubleTap(View view) {
        touch(view, 0, 50, 50);
        touch(view, 100, 50, 50);
    }

    /** The progress fill's width as a share of its track's. */
    double fillShare() {
        assertTrue(activity.progressTrack.getWidth() > 0);
        // Uses the fill's layout-params width, not its measured width, so it reflects the value
        // just set without a new layout pass.
        return (double) activity.progressFill.getLayoutParams().width / activity.progressTrack.getWidth();
    }

    void changeChannel(String path, String number) {
        // Calls the bridge as the page does, with id and name built from the number and progress
        // 40, then lets posted UI work run.
        bridge.changeChannel(url(path), "id" + number, "News " + number, "", "Now", "Next", number, 40);
        idle(10);
    }

    @Test
    public void miniPreviewPlaysResumesMovesAndSendsEnter() throws Exception {
        String ok = url("/ok.m3u8");
        // Sends the preview link through the WebViewClient, as a click on the page would.
        shadowOf(activity.getWebView()).getWebViewClient().shouldOverrideUrlLoading(activity.getWebView(), "telrinix://preview?url=" + ok);
        ExoPlayer player = SharedPlayer.player;
        assertSame(player, activity.playerView.getPlayer());
        assertTrue(activity.playerListener instanceof MiniPlayerListener);
        // Either state is accepted because the one-segment stream may end before the check runs.
        waitFor(() -> player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_ENDED);
        waitFor(() -> "Loading...".contentEquals(activity.qualityView.getText()));
        // Fed a 1280x720 size directly, the quality label is expected to show the height followed
        // by p.
        activity.playerListener.onVideoSizeChanged(new VideoSize(1280, 720));
        idle(10);
        assertEquals("720p", activity.qualityView.getText().toString());

        // The same URL only resumes: nothing is fetched again.
        int fetched = requests.size();
        // The same URL again: the request count must not grow, and play-when-ready stays on.
        MainActivity.handleTelriNixScheme(activity, "telrinix://preview?url=" + ok);
        idle(500);
        assertEquals(fetched, requests.size());
        assertTrue(player.getPlayWhenReady());

        bridge.hideMiniPreview();
        assertEquals(View.INVISIBLE, activity.playerView.getVisibility());
        bridge.showMiniPreview();
        assertEquals(View.VISIBLE, activity.playerView.getVisibility());
        // Opening a popup is expected to scale the preview to 0.76 about its pivot.
        bridge.onPopupOpen();
        idle(10);
        assertEquals(0.76f, activity.playerView.getScaleX(), 0.001f);
        View mini = activity.playerView; // the shrunk preview's visible left edge stays where it was dropped
        assertTrue(mini.getWidth() > 0);
        // Scaling about the pivot moves the visible left edge to x + pivotX × (1 − scale); e.g.
        // pivotX 200 at scale 0.76 puts it 48 px right of x, and that edge must equal savedX.
        assertEquals(activity.savedX, mini.getX() + mini.getPivotX() * (1 - mini.getScaleX()), 0.5f);
        bridge.onPopupClose();
        idle(10);
        assertEquals(1f, activity.playerView.getScaleX(), 0.001f);
        // After the popup closes, scale is back to 1 and x itself is back at savedX.
        assertEquals(activity.savedX, activity.playerView.getX(), 0.5f);

        // A double tap on the preview must send Enter, keyCode 13, to the page.
        doubleTap(activity.playerView);
        assertTrue(lastJs().contains("keyCode:13"));
    }

    @Test
    public void miniErrorsRetryThreeTimesThenTsFallsBackAndAStallReconnects() throws Exception {
        // bad.ts fetches but never plays: one attempt plus three retries makes the four fetches
        // asserted below, then the player switches to the .m3u8 twin.
        MainActivity.handleTelriNixScheme(activity, "telrinix://preview?url=" + url("/bad.ts"));
        waitFor(() -> url("/bad.m3u8").equals(activity.currentStreamUrl) && SharedPlayer.player.getPlaybackState() >= Player.STATE_READY);
        assertEquals(4, count("/bad.ts"));

        // Buffering for 8 s reconnects once; the guard ends 5 s later.
        MainActivity.handleTelriNixScheme(activity, "telrinix://preview?url=" + url("/slow.m3u8"));
        // 7.9 s of buffering must not reconnect yet; 0.2 s more crosses the 8 s mark.
        idle(7900);
        assertFalse(activity.reconnecting);
        idle(200);
        assertTrue(activity.reconnecting);
        // The reconnect shows up as a second request for slow.m3u8.
        waitFor(() -> count("/slow.m3u8") == 2);
        idle(5000);
        assertFalse(activity.reconnecting);
    }

    @Test
    public void fullscreenChannelShowsTheOverlayAndIgnoresOlderSwitches() throws Exception {
        // Entering fullscreen must tell the page, stretch the player to full width and fill the
        // overlay from the changeChannel arguments.
        changeChannel("/ok.m3u8", "7");
        assertTrue(activity.fullscreenLive);
        assertTrue(lastJs().contains("window.isFullscreen = true"));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.playerView.getLayoutParams().width);
        assertEquals(View.VISIBLE, activity.overlay.getVisibility());
        assertEquals("News 7", activity.titleView.getText().toString());
        assertEquals("Now", activity.epgNowView.getText().toString());
        assertEquals("Next", activity.epgNextView.getText().toString());
        assertEquals("7", activity.numberView.getText().toString());
        assertEquals(View.VISIBLE, activity.infoPanel.getVisibility());
        assertEquals(2.6 / 12.8, fillShare(), 0.01); // 40: a fifth of the track
        // Kept to show later that a replaced listener's callbacks no longer apply.
        LiveSwitchListener first = (LiveSwitchListener) activity.playerListener;

        // A refresh re-arms the 5 s hide.
        idle(4000);
        // Sent 4 s into the 5 s hide, this restarts it: after 4 s more the panel is still shown,
        // and 1.5 s after that, 5.5 s past the refresh, it is gone.
        bridge.updateOverlay("News 7", "", "Later", "Next", "7", 50);
        idle(4000);
        assertEquals("Later", activity.epgNowView.getText().toString());
        assertEquals(3.25 / 12.8, fillShare(), 0.01); // 50: a quarter
        assertEquals(View.VISIBLE, activity.infoPanel.getVisibility());
        idle(1500);
        assertEquals(View.GONE, activity.infoPanel.getVisibility());

        changeChannel("/ok.m3u8", "8");
        // Every channel change installs a new listener.
        assertNotSame(first, activity.playerListener);
        // The stale listener's size report must be ignored, leaving videoHeight at 0; only the
        // current listener updates the quality label.
        first.onVideoSizeChanged(new VideoSize(1280, 720));
        assertEquals(0, activity.videoHeight);
        activity.playerListener.onVideoSizeChanged(new VideoSize(1920, 1080));
        idle(10);
        assertEquals("1080p", activity.qualityView.getText().toString());

        // Outside fullscreen, overlay updates must be ignored, so the title stays News 8.
        bridge.exitFullscreen();
        bridge.updateOverlay("Other", "", "x", "y", "9", 10);
        assertEquals("News 8", activity.titleView.getText().toString());
    }

    @Test
    public void fullscreenErrorsRetryTwiceThenTsFallsBackAndAStallReconnects() throws Exception {
        // In fullscreen one attempt plus two retries gives three bad.ts fetches, one fewer than in
        // the mini preview, before the fallback.
        changeChannel("/bad.ts", "3");
        waitFor(() -> url("/bad.m3u8").equals(activity.currentStreamUrl) && SharedPlayer.player.getPlaybackState() >= Player.STATE_READY);
        assertEquals(3, count("/bad.ts"));
        // A dead URL (404, no bytes; the loader tries each load 4 times in 3 s) gets both retries too: the
        // twin comes after the third error (about 11 s), not through the 8 s buffer timer (about 15 s).
        long start = SystemClock.uptimeMillis();
        changeChannel("/gone.ts", "5");
        waitFor(() -> count("/gone.m3u8") == 1);
        assertEquals(12, count("/gone.ts"));
        assertTrue(SystemClock.uptimeMillis() - start < 12500);

        changeChannel("/slow.m3u8", "4");
        waitFor(() -> count("/slow.m3u8") == 1);
        // 8.1 s after the first request is past the 8 s buffering limit.
        idle(8100);
        assertTrue(activity.reconnecting);
        waitFor(() -> count("/slow.m3u8") == 2);
    }

    @Test
    public void leavingCollapsesToMiniAndComingBackRestoresFullscreen() throws Exception {
        changeChannel("/ok.m3u8", "5");
        // Leaving fullscreen must shrink the player to the mini width at savedY, hide the overlay
        // and tell the page.
        bridge.exitFullscreen();
        assertFalse(activity.fullscreenLive);
        assertEquals(activity.miniWidth, activity.playerView.getLayoutParams().width);
        assertEquals(activity.savedY, activity.playerView.getY(), 0.5f);
        assertEquals(View.GONE, activity.overlay.getVisibility());
        assertTrue(lastJs().contains("window.isFullscreen = false"));

        changeChannel("/ok.m3u8", "5");
        // The first Back only hides the PIN prompt and keeps fullscreen; the second Back leaves
        // fullscreen.
        bridge.showFullscreenLivePinPrompt();
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isPinVisible());
        assertTrue(activity.fullscreenLive);
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(activity.fullscreenLive);

        changeChannel("/ok.m3u8", "5");
        // A pause and resume cycle must restore fullscreen and tell the page again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle(10);
        assertTrue(activity.fullscreenLive);
        assertTrue(lastJs().contains("window.isFullscreen = true"));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.playerView.getLayoutParams().width);

        // Back from the player activity, which took the shared player: the channel plays again.
        MainActivity.handleTelriNixScheme(activity, "telrinix://play?url=" + url("/ok.m3u8"));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle(10);
        ExoPlayer player = SharedPlayer.player;
        assertSame(player, activity.playerView.getPlayer());
        assertEquals(url("/ok.m3u8"), activity.currentStreamUrl);
        waitFor(() -> player.getPlaybackState() >= Player.STATE_READY);
        assertEquals("News 5", activity.titleView.getText().toString());
    }

    @Test
    public void typedDigitsGoToThePageTwoSecondsAfterTheLast() throws Exception {
        changeChannel("/ok.m3u8", "1");
        // Five digits are typed but only four are kept, so the display shows 1234.
        for (int code : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5}) key(code);
        assertEquals("1234", activity.numberView.getText().toString());
        // 1.9 s after the last key nothing has been sent; by 2.1 s the number reaches the page and
        // the typed buffer is empty.
        idle(1900);
        assertFalse(lastJs().contains("onAndroidChannelNumber"));
        idle(200);
        assertTrue(lastJs().contains("window.onAndroidChannelNumber(1234)"));
        assertEquals("", activity.channelNumber);
    }

    @Test
    public void channelStripMovesWithKeysAndGesturesAndPlaysTheSelection() throws Exception {
        changeChannel("/ok.m3u8", "1");
        // With the strip active, Right asks the page for strip data at the current index through
        // evaluateJavascript.
        bridge.setAndroidFullscreenChannelStripActive(true);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(lastJs().contains("getAndroidFullscreenChannelStripData(" + activity.channelIndex + ")"));
        // Answers as the WebView would, with a JSON string literal whose content is itself JSON:
        // three channels, the second selected, and C's number not numeric.
        shadowOf(activity.getWebView()).getLastEvaluatedJavascriptCallback().onReceiveValue(
                "\"{\\\"channels\\\":[{\\\"name\\\":\\\"A\\\",\\\"number\\\":\\\"1\\\"},{\\\"name\\\":\\\"B\\\",\\\"number\\\":\\\"2\\\"},"
                        + "{\\\"name\\\":\\\"C\\\",\\\"number\\\":\\\"x\\\"}],\\\"selectedIndex\\\":1}\"");
        idle(10);
        LinearLayout strip = activity.stripView;
        assertEquals(3, strip.getChildCount());
        assertEquals(1, activity.channelIndex);
        // Two Rights from index 1 reach only 2, so the selection stops at the last entry; OK there
        // sends 0, since C's number x is not numeric.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, activity.channelIndex);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(lastJs().contains("window.onAndroidChannelNumber(0)"));

        // Mode 1: a drag of 80 px to the left is one LEFT, a tap is OK, a double tap is Back.
        touch(activity.overlay, 0, 300, 220);
        // The 80 px drag from x 300 to x 220 moved the selection from 2 back to 1.
        assertEquals(1, activity.channelIndex);
        touch(activity.overlay, 0, 50, 50);
        // After 400 ms of fake time the tap has sent OK on B, whose number is 2.
        idle(400);
        assertTrue(lastJs().contains("window.onAndroidChannelNumber(2)"));

        bridge.setAndroidFullscreenChannelStripActive(false);
        // With the strip inactive, Left must leave the index at 1.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, activity.channelIndex);
        // A double tap on the overlay acts as Back and leaves fullscreen.
        doubleTap(activity.overlay);
        idle(10);
        assertFalse(activity.fullscreenLive);
    }

    @Test
    public void pinPromptTakesFourDigitsShowsWrongPinAndCancels() throws Exception {
        changeChannel("/ok.m3u8", "1");
        bridge.showFullscreenLivePinPrompt();
        idle(200);
        ViewGroup content = (ViewGroup) activity.overlay.getParent();
        // The overlay holding the prompt must come after the player view in the same parent, so it
        // draws on top of it.
        assertTrue(content.indexOfChild(activity.overlay) > content.indexOfChild(activity.playerView));
        assertTrue(activity.isPinVisible());
        assertTrue(activity.pinInput.hasFocus());
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        // Non-digits are dropped and input is capped at four digits: "12a345" becomes "1234",
        // which is then sent to the page.
        activity.pinInput.setText("12a345");
        assertEquals("1234", activity.pinInput.getText().toString());
        assertTrue(lastJs().contains("window.onAndroidLivePinEntered('1234')"));

        // A wrong-PIN report clears the input and shows the error view; typing again hides it.
        bridge.showFullscreenLivePinError();
        assertEquals("", activity.pinInput.getText().toString());
        assertEquals(View.VISIBLE, activity.wrongPinView.getVisibility());
        activity.pinInput.setText("5");
        assertEquals(View.GONE, activity.wrongPinView.getVisibility());
        // Focusing the first of focusButtons must leave focus within pinPanel.
        assertTrue(((ViewGroup) activity.focusButtons).getChildAt(0).requestFocus());
        assertTrue(activity.pinPanel.hasFocus());
        bridge.hideFullscreenLivePinPrompt();
        assertFalse(activity.isPinVisible());
        assertEquals("", activity.pinInput.getText().toString());

        bridge.showFullscreenLivePinPrompt();
        // Escape on the PIN field must cancel the prompt just as Back does, without leaving
        // fullscreen.
        activity.pinInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
        assertFalse(activity.isPinVisible());
        assertTrue(activity.fullscreenLive);
    }

    @Test
    public void trackPickersToastWithoutChoiceAndApplyTheChosenSubtitle() throws Exception {
        changeChannel("/multi.m3u8", "1");
        ViewGroup buttons = (ViewGroup) activity.focusButtons;
        // Before tracks are known the subtitle button toasts that there are none; after READY the
        // audio button toasts too, since the playlist has a single variant.
        buttons.getChildAt(0).performClick();
        assertEquals("No subtitles available", ShadowToast.getTextOfLatestToast());
        ExoPlayer player = SharedPlayer.player;
        waitFor(() -> player.getPlaybackState() >= Player.STATE_READY);
        buttons.getChildAt(1).performClick();
        assertEquals("No extra audio tracks", ShadowToast.getTextOfLatestToast());

        buttons.getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The subtitle picker lists Off first, then the English rendition from the master
        // playlist.
        assertEquals(Arrays.asList("Off", "English"), Arrays.asList(shadowOf(dialog).getItems()).stream().map(String::valueOf).collect(java.util.stream.Collectors.toList()));
        // Choosing English must add exactly one override to the track selector.
        shadowOf(dialog).clickOnItem(1);
        DefaultTrackSelector selector = (DefaultTrackSelector) player.getTrackSelector();
        assertEquals(1, selector.getParameters().overrides.size());
        // Half a second later the focus buttons must be hidden.
        idle(500);
        assertEquals(View.GONE, activity.focusButtons.getVisibility());
    }
}
