package app.player;

import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrinix.pro.MainActivity;

import java.util.List;

import text.StringChecks;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public final class AppWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public AppWebViewClient(MainActivity activity) { this.activity = activity; }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A finished load clears errorScreenShown, which re-arms the message screen for the next
        // main-frame failure.
        activity.errorScreenShown = false;
        activity.controller.hide(androidx.core.view.WindowInsetsCompat.Type.systemBars());
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, android.webkit.WebResourceError error) {
        // errorScreenShown makes the message screen appear once per load, however many errors arrive.
        if (request.isForMainFrame() && !activity.errorScreenShown) {
            activity.errorScreenShown = true;
            MainActivity.showMessageScreen(activity);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // HTTP status errors use the same once-per-load rule as network errors, and subresource
        // failures never show the screen.
        if (request.isForMainFrame() && !activity.errorScreenShown) {
            activity.errorScreenShown = true;
            MainActivity.showMessageScreen(activity);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
        // The request is cancelled before the error is classified, so no branch below lets a
        // failing request continue.
        handler.cancel();

        String errorUrl = error.getUrl();
        if (errorUrl != null) {
            // The error concerns the page itself if it matches the current or original URL (fragment ignored)
            boolean mainFrame = false;
            // filterNotNull drops a missing current or original URL, so a WebView that has not
            // loaded anything yet yields an empty list and skips the loop.
            List<String> pageUrls = ArraysKt.filterNotNull(new String[]{view.getUrl(), view.getOriginalUrl()});
            for (String pageUrl : pageUrls) {
                if (StringsKt.substringBefore(pageUrl, '#', pageUrl).equalsIgnoreCase(StringsKt.substringBefore(errorUrl, '#', errorUrl))) {
                    mainFrame = true;
                    break;
                }
            }
            if (!mainFrame) {
                Uri uri = Uri.parse(errorUrl);
                // As a fallback, the error counts as the page's own when its host matches the host
                // of AppConstants.APP_URL (through StringChecks.equalsIgnoreCase) and its path is
                // exactly "/android_app/index.html".
                mainFrame = StringChecks.equalsIgnoreCase(uri.getHost(), Uri.parse(AppConstants.APP_URL).getHost())
                        && "/android_app/index.html".equals(uri.getPath());
            }
            if (mainFrame && !activity.errorScreenShown) {
                activity.errorScreenShown = true;
                MainActivity.showMessageScreen(activity);
                return;
            }
        }

        // Reached for subresources, for errors without a URL, and for page errors while
        // errorScreenShown is already set.
        Log.w("FLY", "Ignored SSL error for subresource: " + error.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String urlStr = request.getUrl().toString();
        // Custom-scheme links never reach the WebView, in main frames and subframes alike.
        if (StringChecks.startsWith(urlStr, "telrinix://", true)) {
            MainActivity.handleTelriNixScheme(activity, urlStr);
            return true;
        }
        // Only main-frame navigations are sent out, so an external URL loading in an iframe stays
        // inside the WebView.
        if (request.isForMainFrame() && MainActivity.isExternalHttpUrl(activity, urlStr)) {
            MainActivity.openUrlExternally(activity, urlStr);
            return true;
        }
        return false;
    }

    /**
     * This String overload carries no frame information, so any URL that isExternalHttpUrl accepts
     * is opened externally.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (StringChecks.startsWith(url, "telrinix://", true)) {
            MainActivity.handleTelriNixScheme(activity, url);
            return true;
        }
        if (MainActivity.isExternalHttpUrl(activity, url)) {
            MainActivity.openUrlExternally(activity, url);
            return true;
        }
        return false;
    }
}
