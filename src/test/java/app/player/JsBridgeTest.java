/*
 * Tests the JavaScript interface registered as "Android" by calling its methods from a separate
 * thread, as the WebView does. The js helpers run a call there, wait for its result, then drain
 * the main looper so anything the method posted has run before the test asserts. The tests cover
 * network, id, device mode and description reports, the registration signature, key-direction and
 * layout preferences, reload and update checks, handing the playlist and messages to the player
 * activity, exiting, and the order in which Back closes things.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.telrinix.pro.MainActivity;
import com.telrinix.pro.MainActivityTest;
import com.telrinix.pro.PlayerActivityExo;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

/** The "Android" interface as the page calls it: on a background thread, then the main looper runs what it posted. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private final MainActivity activity = MainActivityTest.startWithNetwork();
    /**
     * Takes the object actually registered on the WebView, so the tests use the same instance the
     * page would call.
     */
    private final JsBridge bridge = (JsBridge) shadowOf(activity.getWebView()).getJavascriptInterface("Android");

    static <T> T js(Callable<T> call) throws Exception {
        // FutureTask carries the result or the failure back: get() blocks until the thread ends
        // and rethrows an exception wrapped in ExecutionException, which fails the test.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "JavaBridge").start();
        T result = task.get();
        // The main looper is drained only after the call has returned, so a bridge method must not
        // wait for main-thread work, or get() never returns.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    static void js(Runnable call) throws Exception {
        // Adapts a void call to the Callable form so it goes through the same thread and drain
        // sequence.
        js(() -> { call.run(); return null; });
    }

    @Test
    public void deviceFacts() throws Exception {
        // Marks the active network as Wi-Fi with an SSID wrapped in quotes; the expected JSON has
        // the quotes removed.
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"Home\"");
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(info);
        assertEquals("{\"type\":\"WiFi\",\"ssid\":\"Home\"}", js(bridge::getNetworkInfo));
        // With no active network info the type must fall back to "Unknown" and the ssid to "".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("{\"type\":\"Unknown\",\"ssid\":\"\"}", js(bridge::getNetworkInfo));

        // Before ANDROID_ID is set the device id is expected as "", not null.
        assertEquals("", js(bridge::getDeviceId));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", js(bridge::getDeviceId));

        assertEquals("phone", js(bridge::getDeviceMode));
        assertTrue(js(bridge::isMobileMode));
        // A smallest width of 600dp turns phone into tablet; the leanback feature then overrides
        // both to tv, which also ends mobile mode.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        assertEquals("tablet", js(bridge::getDeviceMode));
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        assertEquals("tv", js(bridge::getDeviceMode));
        assertFalse(js(bridge::isMobileMode));

        // Expected form is release, a dash, the manufacturer capitalised, then the model; with an
        // empty model the trailing part goes away with no stray space.
        ShadowBuild.setVersionRelease("13");
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-T");
        assertEquals("Android 13 - Samsung SM-T", js(bridge::getDeviceDescription));
        ShadowBuild.setModel("");
        assertEquals("Android 13 - Samsung", js(bridge::getDeviceDescription));
    }

    /**
     * The expected hex digest is a fixed value, so any change in how the two inputs are joined or
     * hashed breaks this test.
     */
    @Test
    public void regSignatureIsTheSignersAnswer() throws Exception {
        // FNV-1a 64 of "AA:BB:CC1234", the stand-in's digest.
        assertEquals("789e99d41a898c65", js(() -> bridge.computeRegSignature("AA:BB:CC", "1234")));
    }

    @Test
    public void keyDirectionAndLayoutSettings() throws Exception {
        // Both flags start false; setting one leaves the other alone, and reset puts both back to
        // false.
        assertEquals("{\"reverseChannelKeys\":false,\"reverseLeftRightKeys\":false}", js(bridge::getKeyDirectionSettings));
        js(() -> bridge.setKeyDirectionSettings(true, false));
        assertEquals("{\"reverseChannelKeys\":true,\"reverseLeftRightKeys\":false}", js(bridge::getKeyDirectionSettings));
        js(bridge::resetKeyDirectionSettings);
        assertEquals("{\"reverseChannelKeys\":false,\"reverseLeftRightKeys\":false}", js(bridge::getKeyDirectionSettings));

        // Layout mode lives in the key-direction preferences file; "classic" is stored as given
        // while "grid" is expected to be stored as "modern2".
        SharedPreferences prefs = activity.getSharedPreferences("fly_player_key_direction", 0);
        js(() -> bridge.setLiveTvLayoutMode("classic"));
        assertEquals("classic", prefs.getString("live_tv_layout_mode", null));
        js(() -> bridge.setLiveTvLayoutMode("grid"));
        assertEquals("modern2", prefs.getString("live_tv_layout_mode", null));
    }

    @Test
    public void appControl() throws Exception {
        ShadowWebView web = shadowOf(activity.getWebView());
        // Another page is loaded first, so reloadApp has to navigate back to the app URL and send
        // the app's identifying header.
        activity.getWebView().loadUrl("https://vendor.example/android_app/other.html");
        js(bridge::reloadApp);
        assertEquals(AppConstants.APP_URL, web.getLastLoadedUrl());
        assertEquals("android-fly-pro", web.getLastAdditionalHttpHeaders().get("X-FLY-APP"));

        // A quiet check would wait 3 h after this one; the forced check starts a new call.
        activity.getSharedPreferences("app_update", 0).edit().putLong("last_check_ms", System.currentTimeMillis()).commit();
        // Keeps the current check call; the forced check must replace it even though the last
        // check time was just set.
        Object quiet = activity.updater.checkCall;
        js(bridge::checkForAppUpdate);
        assertNotSame(quiet, activity.updater.checkCall);

        // The playlist and the message wait for the player, which opens from a play link.
        js(() -> bridge.setMoviePlaylist("[{\"id\":\"1\",\"url\":\"http://h.example/1.mp4\"},{\"id\":\"2\"}]"));
        js(() -> bridge.setMoviePlaylist("[{\"id\":\"1\",\"url\":\"http://h.example/1.mp4\"}]"));
        js(() -> bridge.showMessage("Hello"));
        // Sent before any player exists: the message is expected to wait in pendingMessage while
        // the overlay request is not kept.
        js(() -> bridge.showLiveOverlay("News", "now", "next", "7"));
        assertEquals("Hello", PlayerActivityExo.pendingMessage);
        MainActivity.handleTelriNixScheme(activity, "telrinix://play?type=vod&id=1&url=http://h.example/1.mp4&position=30");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Builds the player activity from the intent the play link started, so it picks up the
        // waiting playlist and message.
        ActivityController<PlayerActivityExo> player = Robolectric.buildActivity(PlayerActivityExo.class, intent).setup();
        PlayerActivityExo exo = player.get();
        assertEquals(1, exo.episodes.size());
        // The pending message is cleared once the player shows it, so it cannot be shown twice.
        assertNull(PlayerActivityExo.pendingMessage);
        assertEquals("Hello", exo.popupTextView.getText().toString());
        assertFalse(exo.isLiveOverlayShown);
        // With the player running, the message and the overlay both reach it directly.
        js(() -> bridge.showMessage("Bye"));
        js(() -> bridge.showLiveOverlay("News", "now", "next", "7"));
        assertEquals("Bye", exo.popupTextView.getText().toString());
        assertTrue(exo.isLiveOverlayShown);
        // Tears the player activity down so it does not outlive the test.
        player.pause().stop().destroy();

        js(bridge::exitApp);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCancelsPinThenCollapsesFullscreenThenGoesToThePage() throws Exception {
        // With the PIN prompt open, Back only hides it and sends nothing to the page.
        js(bridge::showFullscreenLivePinPrompt);
        MainActivity.sendKeyPress(activity, android.view.KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.pinPanel.getVisibility());
        assertNull(shadowOf(activity.getWebView()).getLastEvaluatedJavascript());

        // Gives the activity a player view before forcing fullscreen, so Back has something to
        // collapse.
        activity.ensurePlayerView();
        activity.fullscreenLive = true;
        MainActivity.sendKeyPress(activity, android.view.KeyEvent.KEYCODE_BACK);
        assertFalse(activity.fullscreenLive);

        // With nothing left to close, Back is forwarded to the page as a key event with keyCode
        // 461.
        MainActivity.sendKeyPress(activity, android.view.KeyEvent.KEYCODE_BACK);
        assertTrue(shadowOf(activity.getWebView()).getLastEvaluatedJavascript().contains("keyCode:461"));
    }
}
