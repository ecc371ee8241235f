/*
 * Starts MainActivity under Robolectric through MainActivityTest's network-ready helper, then
 * prints what the start left behind: the network check, the page and headers its WebView last
 * loaded, the "Android" JavaScript interface object and the updater field. Nothing is asserted, so
 * only an exception shows a failed start.
 */
package com.telrinix.pro;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app in its host, Robolectric, and prints what its start sequence did. Not a test (surefire's default
 * run leaves it out); README names the command: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = MainActivityTest.startWithNetwork();
        System.out.println("MainActivity started; network ready (active network with INTERNET): " + activity.isNetworkAvailable());
        // The shadow keeps only the latest load, so this shows the last page requested during
        // start, not every one.
        ShadowWebView web = shadowOf(activity.getWebView());
        System.out.println("page loaded: " + web.getLastLoadedUrl() + " with headers " + web.getLastAdditionalHttpHeaders());
        System.out.println("JavaScript interface \"Android\": " + web.getJavascriptInterface("Android"));
        System.out.println("quiet update check started by " + activity.updater);
    }
}
