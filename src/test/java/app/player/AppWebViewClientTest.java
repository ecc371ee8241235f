/*
 * Tests the WebViewClient that the started main activity installs, calling its callbacks directly
 * as the WebView would. Requests are dynamic proxies, connectivity is switched through the shadow
 * ConnectivityManager, and the main looper runs on fake time. The tests check when the error view
 * replaces the WebView and when the WebView returns and reloads, which SSL errors count, and how
 * custom-scheme, in-app and external links are routed to the player activity, the browser or the
 * preview player.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.player.SharedPlayer;
import com.telrinix.pro.MainActivity;
import com.telrinix.pro.MainActivityTest;
import com.telrinix.pro.PlayerActivityExo;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The WebView's callbacks as the WebView makes them on the started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppWebViewClientTest {
    /**
     * JUnit builds a new test instance per test, so each test gets a freshly started activity with
     * its own WebView and client.
     */
    private final MainActivity activity = MainActivityTest.startWithNetwork();
    private final WebView web = activity.getWebView();
    private final WebViewClient client = shadowOf(web).getWebViewClient();

    static WebResourceRequest request(String url, boolean mainFrame) {
        // The proxy answers getUrl with the parsed URL and every other method with mainFrame,
        // which is what isForMainFrame reports; methods with a non-boolean return type are not
        // supported by it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    private View content() {
        // The first child of the content frame is whatever the activity currently shows, either
        // the WebView or the error view.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void internet(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (on) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        // Replaces the active network's capabilities; with on false they are empty, so the network
        // lacks NET_CAPABILITY_INTERNET.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    private static void idle(int seconds) {
        // Advances the main looper's fake clock, running every delayed task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void pageFailureShowsTheMessageOnceAndReloadsWhenOnline() {
        // An error on a subresource (not the main frame) must leave the WebView showing.
        client.onReceivedError(web, request("https://cdn.example/a.js", false), null);
        assertSame(web, content());
        client.onReceivedError(web, request(AppConstants.APP_URL, true), null);
        View message = content();
        assertNotSame(web, message);
        // "Connecting..." is centred under the logo.
        assertEquals(android.view.Gravity.CENTER_HORIZONTAL, ((android.widget.TextView) ((ViewGroup) message).getChildAt(1)).getGravity() & android.view.Gravity.HORIZONTAL_GRAVITY_MASK);
        // Offline for 6 s, then a second main-frame HTTP error arrives; the same message view must
        // stay, so a repeated error does not rebuild it.
        internet(false);
        idle(6);
        client.onReceivedHttpError(web, request(AppConstants.APP_URL, true), new WebResourceResponse("text/html", "utf-8", null));
        assertSame(message, content());
        // Once internet is back, within 5 s the WebView must return with exactly one reload.
        internet(true);
        idle(5);
        assertSame(web, content());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // A finished page load is expected to clear the error flag.
        client.onPageFinished(web, AppConstants.APP_URL);
        assertFalse(activity.errorScreenShown);
    }

    @Test
    public void sslErrorsShowTheMessageOnlyForThePage() {
        SslErrorHandler handler = new SslErrorHandler();
        // An SSL error on a subresource from another host must not show the error screen.
        client.onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://cdn.example/a.js"));
        assertFalse(activity.errorScreenShown);
        // The page itself, fragment aside, and the page's path on the app's host with another query.
        for (String url : new String[]{AppConstants.APP_URL + "#top", "https://VENDOR.example/android_app/index.html?lang=en"}) {
            // Finishing the page first clears errorScreenShown, so each URL in the loop is judged
            // on its own.
            client.onPageFinished(web, AppConstants.APP_URL);
            client.onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url));
            assertTrue(url, activity.errorScreenShown);
        }
    }

    @Test
    public void linksPlayPreviewOpenOutsideOrLoadInPlace() {
        // Upper-case scheme and percent-encoded query: the scheme must match regardless of case,
        // url and title are decoded, id defaults to "" and position is parsed as a double.
        String play = "TELRINIX://play?url=http%3A%2F%2Fh.example%2Fm.m3u8&type=vod&title=A%20B&position=12.5";
        assertTrue(client.shouldOverrideUrlLoading(web, request(play, true)));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivityExo.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://h.example/m.m3u8", intent.getStringExtra("url"));
        assertEquals("A B", intent.getStringExtra("title"));
        assertEquals("", intent.getStringExtra("id"));
        assertEquals(12.5, intent.getDoubleExtra("position", 0), 0);

        // The String overload is covered too; this link is consumed but starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "telrinix://settings"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A main-frame link on the app's own host loads in place, and so does a subframe load from
        // another host.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://vendor.example/android_app/other.html", true)));
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://ads.example/frame", false)));
        // Only a main-frame navigation to another host is handed to an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://ads.example/x", true)));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://ads.example/x", intent.getDataString());

        // Only the media item the preview sets up is checked, not playback, so the loopback URL
        // need not serve anything.
        String stream = "http://127.0.0.1:9/p.m3u8";
        // Uri.encode escapes the stream URL so that its ':' and '/' survive inside the query
        // parameter.
        assertTrue(client.shouldOverrideUrlLoading(web, request("telrinix://preview?url=" + Uri.encode(stream), true)));
        assertSame(SharedPlayer.player, activity.playerView.getPlayer());
        assertEquals(stream, SharedPlayer.player.getCurrentMediaItem().localConfiguration.uri.toString());
        // Opening the player lets the preview's player go.
        assertTrue(client.shouldOverrideUrlLoading(web, request(play, true)));
        assertNull(SharedPlayer.player);
        assertNull(activity.playerView.getPlayer());
    }
}
