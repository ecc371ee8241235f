/*
 * Runnable that reports the end of playback to the web page by running a short script in
 * MainActivity's WebView; evaluateJavascript must be called on the WebView's UI thread, so that is
 * where the task belongs.
 */
package app.player;

import com.telrinix.pro.MainActivity;

/** Tells the web page that playback of a content item has ended. */
public final class PlaybackEndedTask implements Runnable {
    public final MainActivity activity;
    public final String contentType;
    public final String contentId;
    public final int kind;

    public PlaybackEndedTask(MainActivity activity, String contentType, String contentId, int kind) {
        this.activity = activity;
        this.contentType = contentType;
        this.contentId = contentId;
        this.kind = kind;
    }

    /**
     * Both strings pass through MainActivity.escapeJs, so a quote or line break in them cannot
     * close the script's string literal; null becomes an empty argument, and the script's return
     * value is dropped through the null callback.
     */
    @Override
    public final void run() {
        // Same form as PlaybackStartedNotifier, without the position. The && guard skips the call
        // when the page has no handler.
        activity.getWebView().evaluateJavascript("window.onAndroidPlaybackEnded && window.onAndroidPlaybackEnded('" + MainActivity.escapeJs(contentType) + "','" + MainActivity.escapeJs(contentId) + "');", null);
    }
}
