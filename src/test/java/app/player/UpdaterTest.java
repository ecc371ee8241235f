/*
 * Runs the app's updater end to end against a local TLS MockWebServer that stands in for the
 * update host. Each test picks the manifest and download responses, starts the activity, then
 * waits with settle until the updater's HTTP calls finish and their posted callbacks run. The
 * tests then check dialogs, toasts, stored preferences, files and started intents. setUp points
 * the JVM's HTTPS proxy and trust-store properties at the server, and tearDown puts the earlier
 * values back.
 */
package app.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.telrinix.pro.MainActivity;
import com.telrinix.pro.MainActivityTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import okio.ByteString;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The updater against a local HTTPS server, reached without code change: the server is the JVM's HTTPS proxy
 * (https.proxyHost/Port, so https://updates.example tunnels to it) and its certificate is in the JVM's trust store
 * (javax.net.ssl.trustStore). Both are set for each test only.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    static final String[] PROPS = {"https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore",
        "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
    /**
     * Previous values of PROPS, kept by index so tearDown can put each one back or clear it.
     */
    final String[] saved = new String[PROPS.length];
    final MockWebServer server = new MockWebServer();
    /**
     * Counts only manifest requests, so tests can tell whether a check actually reached the
     * network.
     */
    final AtomicInteger checks = new AtomicInteger();
    /**
     * Filled with seeded random bytes in serve, so its SHA-256 and the expected file contents are
     * the same in every run.
     */
    final byte[] apk = new byte[20000];
    /**
     * Volatile because the dispatcher reads it on server threads while tests swap it. The default
     * is a disabled manifest, so the launch check offers nothing.
     */
    volatile MockResponse manifest = json("{\"enabled\":false}");
    volatile MockResponse download;

    static MockResponse json(String body) { return new MockResponse().setBody(body); }

    String offer(String fields) {
        return "{\"enabled\":true,\"latestVersionCode\":52,\"versionName\":\"1.10.52\"" + fields + "}";
    }

    String apkFields(String url, String sha) {
        return ",\"standaloneApkUrl\":\"" + url + "\",\"sha256\":\"" + sha + "\"";
    }

    /**
     * Upper-cased hex, which only passes if the updater lower-cases the hash, as parseInfo is
     * shown doing.
     */
    String goodApk() { return apkFields("https://updates.example/app.apk", ByteString.of(apk).sha256().hex().toUpperCase()); }

    @Before
    public void serve() throws Exception {
        new Random(1).nextBytes(apk);
        download = new MockResponse().setBody(new Buffer().write(apk));
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("updates.example").build();
        // The second argument makes the server read a plain CONNECT before switching to TLS, which
        // is how the proxy tunnel reaches it.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            // Answers each CONNECT and then upgrades the same socket to TLS, so the tunnelled
            // HTTPS request can follow on it.
            @Override public MockResponse peek() { return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END); }
            @Override public MockResponse dispatch(RecordedRequest r) {
                if (r.getMethod().equals("CONNECT")) return peek();
                // Every path except the manifest gets the current download response, whatever the
                // package URL's path is.
                if (!r.getPath().equals("/app-update/manifest.json")) return download;
                checks.incrementAndGet();
                return manifest;
            }
        });
        // Limiting the server to HTTP/1.1 means the tunnelled TLS connection can only agree on
        // that protocol.
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.start();
        // Builds an in-memory PKCS12 store holding only the server's certificate and writes it to
        // a temp file, because the trust-store property needs a path.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("updates", cert.certificate());
        File file = File.createTempFile("trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) { trust.store(out, "changeit".toCharArray()); }
        String[] values = {"127.0.0.1", "" + server.getPort(), file.getPath(), "changeit", "PKCS12"};
        // setProperty returns the old value, or null if it was unset, and tearDown uses that null
        // to clear the property.
        for (int i = 0; i < PROPS.length; i++) saved[i] = System.setProperty(PROPS[i], values[i]);
    }

    @After
    public void restore() throws Exception {
        for (int i = 0; i < PROPS.length; i++) {
            if (saved[i] == null) System.clearProperty(PROPS[i]); else System.setProperty(PROPS[i], saved[i]);
        }
        server.shutdown();
    }

    /** Waits until no call is running on the updater's dispatcher, then runs what the callbacks posted. */
    static void settle(MainActivity a) throws InterruptedException {
        // Reads the dispatcher's queue of running calls, checking it under the dispatcher's own
        // lock. It polls up to 500 times at 20 ms, about 10 s, before giving up and idling anyway.
        ArrayDeque running = (ArrayDeque) a.updater.httpClient.dispatcher.store;
        for (int i = 0; i < 500; i++) {
            synchronized (a.updater.httpClient.dispatcher) { if (running.isEmpty()) break; }
            Thread.sleep(20);
        }
        // Callbacks post their UI work to the main looper, and Robolectric runs it only when the
        // looper is idled.
        idle();
    }

    /**
     * A null json keeps whatever manifest the test has already set.
     */
    MainActivity start(String json) throws Exception {
        if (json != null) manifest = json(json);
        MainActivity a = MainActivityTest.startWithNetwork();
        settle(a);
        return a;
    }

    static Dialog forced(MainActivity a) throws Exception {
        a.updater.checkForUpdates(true);
        settle(a);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text matches exactly. It returns
     * null when nothing matches, so click then throws.
     */
    static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void click(Dialog d, String text) {
        find(d.getWindow().getDecorView(), text).performClick();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void quietCheckAtStartAsksOnceInThreeHoursAndThePageForcesOne() throws Exception {
        long before = System.currentTimeMillis();
        // Version 51 brings no offer dialog, and the forced check below reports 1.10.51 as the
        // latest.
        MainActivity a = start("{\"enabled\":true,\"latestVersionCode\":51}");
        long last = a.updater.prefs.getLong("last_check_ms", 0);
        assertEquals(1, checks.get());
        assertTrue(last >= before && last <= System.currentTimeMillis());
        assertNull(ShadowDialog.getLatestDialog());
        a.updater.checkForUpdates(false);
        settle(a);
        // A quiet check inside the interval after last_check_ms never reaches the server.
        assertEquals(1, checks.get());
        // Moving the stored time back three hours makes the next quiet check due.
        a.updater.prefs.edit().putLong("last_check_ms", last - TimeUnit.HOURS.toMillis(3)).apply();
        a.updater.checkForUpdates(false);
        settle(a);
        assertEquals(2, checks.get());

        ((JsBridge) shadowOf(a.getWebView()).getJavascriptInterface("Android")).checkForAppUpdate();
        settle(a);
        assertEquals(3, checks.get());
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertNotNull(find(info.getWindow().getDecorView(), "You have the latest version (1.10.51)."));
    }

    @Test
    public void failedChecksAreSilentWhenQuietNamedWhenForcedAndKeepTheLastGoodTime() throws Exception {
        // A 500 reply during the launch check must produce neither a toast nor a dialog.
        manifest = new MockResponse().setResponseCode(500);
        MainActivity a = start(null);
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
        // A marker time, so the test can confirm that failed checks never overwrite the last good
        // check time.
        a.updater.prefs.edit().putLong("last_check_ms", 5).apply();
        forced(a);
        assertEquals("Unable to check for updates", ShadowToast.getTextOfLatestToast());
        // Enabled but with no version code makes parseInfo throw, which the updater reports as
        // invalid information.
        manifest = json("{\"enabled\":true}");
        forced(a);
        assertEquals("Invalid update information", ShadowToast.getTextOfLatestToast());
        assertEquals(5, a.updater.prefs.getLong("last_check_ms", 0));
        // With the server gone the call fails at connection, and this gives the same toast as an
        // HTTP error.
        server.shutdown();
        forced(a);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Unable to check for updates", ShadowToast.getTextOfLatestToast());
        manifest = json("{\"enabled\":false}");
    }

    @Test
    public void parseInfoAppliesTheManifestRules() throws Exception {
        UpdateManager m = new UpdateManager(Robolectric.buildActivity(MainActivity.class).get());
        // A manifest without enabled counts as disabled, just like an explicit false.
        assertNull(UpdateManager.parseInfo(m, "{\"latestVersionCode\":52}"));
        assertNull(UpdateManager.parseInfo(m, "{\"enabled\":false,\"latestVersionCode\":52}"));
        UpdateInfo info = UpdateManager.parseInfo(m, offer(",\"remindAfterDays\":0,\"sha256\":\"AB\""));
        // A remind interval of 0 is raised to 1, and a missing one defaults to 7.
        assertEquals(1, info.remindAfterDays);
        assertEquals("ab", info.sha256);
        assertEquals("market://details?id=com.telrinix.pro", info.playUrl);
        assertEquals("https://play.google.com/store/apps/details?id=com.telrinix.pro", info.playWebUrl);
        assertEquals(7, UpdateManager.parseInfo(m, offer("")).remindAfterDays);
        assertThrows(JSONException.class, () -> UpdateManager.parseInfo(m, "{\"enabled\":true}"));
    }

    @Test
    public void optionalUpdateCanBePutOffAndQuietChecksStaySilentUntilThen() throws Exception {
        MainActivity a = start(offer(",\"remindAfterDays\":3"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(shadowOf(d).isCancelable());
        assertNotNull(find(d.getWindow().getDecorView(), "UPDATE NOW"));
        long before = System.currentTimeMillis();
        click(d, "REMIND ME LATER");
        idle();
        assertFalse(d.isShowing());
        assertNull(a.updater.updateDialog);
        // Putting off an offer stores the offered version code and an end time three days from the
        // click.
        assertEquals(52, a.updater.prefs.getLong("remind_version", 0));
        long until = a.updater.prefs.getLong("remind_until_ms", 0) - TimeUnit.DAYS.toMillis(3);
        assertTrue(until >= before && until <= System.currentTimeMillis());

        // Clearing the last check time lets the quiet check reach the server (the count goes to
        // 2), yet no new dialog appears during the delay.
        a.updater.prefs.edit().putLong("last_check_ms", 0).apply();
        a.updater.checkForUpdates(false);
        settle(a);
        assertEquals(2, checks.get());
        assertSame(d, ShadowDialog.getLatestDialog());
        // An end time of 1 lies in the past, so the same offer is shown again.
        a.updater.prefs.edit().putLong("last_check_ms", 0).putLong("remind_until_ms", 1).apply();
        a.updater.checkForUpdates(false);
        settle(a);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void requiredUpdateWaitsWhileNoDialogMayShowAndOnlyOneShows() throws Exception {
        // "{}" has no enabled flag, so the launch check offers nothing.
        MainActivity a = start("{}");
        // A minimum supported version of 60 marks this offer as required.
        manifest = json(offer(",\"minimumSupportedVersionCode\":60"));
        // While fullscreenLive is set no dialog may open, so the required offer is held in
        // pendingInfo instead.
        a.fullscreenLive = true;
        assertNull(forced(a));
        assertTrue(a.updater.pendingInfo.required);
        a.fullscreenLive = false;
        // Resuming the activity shows the held offer and clears pendingInfo.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNull(a.updater.pendingInfo);
        assertFalse(shadowOf(d).isCancelable());
        assertNull(find(d.getWindow().getDecorView(), "REMIND ME LATER"));
        // A second check while the required dialog is showing must not open another one.
        forced(a);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void updateNowDownloadsIntoThePartFileWithProgressAndVerifiesIt() throws Exception {
        MainActivity a = start(offer(goodApk()));
        click(ShadowDialog.getLatestDialog(), "UPDATE NOW");
        File part = a.updater.apkFile;
        ProgressBar bar = a.updater.downloadDialog.findViewById(2131394305);
        assertEquals("telrinix-standalone-1.10.52.apk.part", part.getName());
        // The bar stays indeterminate until the first progress report.
        assertTrue(bar.isIndeterminate());
        settle(a);
        assertFalse(bar.isIndeterminate());
        assertTrue(bar.getProgress() > 0);
        // Once verified, the .part file is renamed to the final name in the same directory.
        assertFalse(part.exists());
        assertArrayEquals(apk, Files.readAllBytes(new File(part.getParent(), "telrinix-standalone-1.10.52.apk").toPath()));
        assertNull(a.updater.downloadDialog);
    }

    @Test
    public void downloadRefusesBadManifestsReportsFailuresAndCancelOrBackDeleteThePart() throws Exception {
        // "abc" cannot be a SHA-256 hex string, so the download is refused before it starts.
        MainActivity a = start(offer(apkFields("https://updates.example/app.apk", "abc")));
        click(ShadowDialog.getLatestDialog(), "UPDATE NOW");
        idle();
        assertEquals("Update package is not configured correctly", ShadowToast.getTextOfLatestToast());
        manifest = json(offer(apkFields("http://updates.example/app.apk", ByteString.of(apk).sha256().hex())));
        click(forced(a), "UPDATE NOW");
        idle();
        assertEquals("Update download must use HTTPS", ShadowToast.getTextOfLatestToast());

        manifest = json(offer(goodApk()));
        download = new MockResponse().setResponseCode(404);
        click(forced(a), "UPDATE NOW");
        File part = a.updater.apkFile;
        settle(a);
        assertEquals("Update download failed", ShadowToast.getTextOfLatestToast());
        download = new MockResponse().setBody("not the package");
        click(forced(a), "UPDATE NOW");
        settle(a);
        assertEquals("Update verification failed", ShadowToast.getTextOfLatestToast());
        // A failed download or a failed verification leaves no file behind in the update
        // directory.
        assertEquals(0, part.getParentFile().list().length);

        // Throttled to 8192 bytes a second, so the 20000-byte package is still downloading when it
        // is cancelled.
        download = new MockResponse().setBody(new Buffer().write(apk)).throttleBody(8192, 1, TimeUnit.SECONDS);
        for (int back = 0; back < 2; back++) {
            click(forced(a), "UPDATE NOW");
            // Waits up to 5 s for the first bytes to land in the .part file.
            for (int i = 0; i < 250 && part.length() == 0; i++) Thread.sleep(20);
            assertTrue(part.length() > 0);
            if (back == 1) a.updater.downloadDialog.onBackPressed(); else click(a.updater.downloadDialog, "CANCEL");
            idle();
            assertFalse(part.exists());
            assertNull(a.updater.downloadCall);
            settle(a);
            // The count stays at the four earlier refusal and failure toasts, so cancelling shows
            // no toast, even after the cancelled call's callback has run.
            assertEquals(4, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void verifiedPackageGoesToTheInstallerOrFirstToTheUnknownSourcesSettings() throws Exception {
        MainActivity a = start(offer(goodApk()));
        click(ShadowDialog.getLatestDialog(), "UPDATE NOW");
        settle(a);
        // Without permission to install unknown apps, the updater first opens that setting for the
        // app's own package.
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:com.telrinix.pro", settings.getDataString());
        assertEquals("content://com.telrinix.pro.fileprovider/updates_external/telrinix-standalone-1.10.52.apk",
                a.updater.apkUri.toString());

        shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(true);
        // A chunked body has no Content-Length, so no percentage can be worked out and the bar
        // stays indeterminate.
        download = new MockResponse().setChunkedBody(new Buffer().write(apk), 4096);
        click(forced(a), "UPDATE NOW");
        ProgressBar bar = a.updater.downloadDialog.findViewById(2131394305);
        settle(a);
        assertTrue(bar.isIndeterminate());
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(a.updater.apkUri, install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer reads the package through the content URI, so it needs a read grant.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
