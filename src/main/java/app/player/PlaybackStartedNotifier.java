/*
 * Calls the page's onAndroidPlaybackStarted hook, if it is defined, with the content type, content
 * id and start position, and ignores the result.
 */
package app.player;

import com.telrinix.pro.MainActivity;

import java.lang.ref.WeakReference;

/** Tells the web page that playback of a content item has started. */
public final class PlaybackStartedNotifier implements Runnable {
    private final MainActivity activity;
    private final String contentId;
    private final double position;
    private final String type;

    public PlaybackStartedNotifier(MainActivity activity, String type, String contentId, double position) {
        this.activity = activity;
        this.type = type;
        this.contentId = contentId;
        this.position = position;
    }

    @Override
    public void run() {
        WeakReference weakReference = MainActivity.currentActivity;
        String typeText = this.type;
        String contentIdText = this.contentId;
        // Both strings go through escapeJs because they sit inside single-quoted JavaScript
        // literals. Position is appended as a Java double, for example 12.5 or 0.0.
        activity.getWebView().evaluateJavascript("window.onAndroidPlaybackStarted && window.onAndroidPlaybackStarted('" + MainActivity.escapeJs(typeText) + "','" + MainActivity.escapeJs(contentIdText) + "'," + position + ");", null);
    }
}
