/*
 * Starts MainActivity under Robolectric on a network that reports internet access and checks what
 * start-up sets up in its WebView and window. startWithNetwork is also used by the player tests,
 * which need a running page to report to.
 */
package com.telrinix.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.WindowInsets;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import app.player.AppConstants;
import app.player.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Starts MainActivity on a network with INTERNET (Robolectric's default network has no capabilities). */
    public static MainActivity startWithNetwork() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The capabilities are attached to whichever network the shadow reports as active, the one
        // the activity will query.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // setup() drives create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling one second of fake time runs the work the activity posted to the main looper
        // during start-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void startsAndLoadsTheAppPageWithItsHeaderAndBridge() {
        MainActivity activity = startWithNetwork();
        ShadowWebView web = shadowOf(activity.getWebView());
        assertEquals(AppConstants.APP_URL, web.getLastLoadedUrl());
        assertEquals("android-fly-pro", web.getLastAdditionalHttpHeaders().get("X-FLY-APP"));
        assertTrue(web.getJavascriptInterface("Android") instanceof JsBridge);
        // Start-up has already created the update check call.
        assertNotNull(activity.updater.checkCall);
        // The page finishes: the system bars are hidden.
        web.getWebViewClient().onPageFinished(activity.getWebView(), AppConstants.APP_URL);
        // Both bar types form one mask; zero after masking means neither is requested visible.
        int bars = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
        assertEquals(0, activity.getWindow().getInsetsController().getRequestedVisibleTypes() & bars);
    }
}
