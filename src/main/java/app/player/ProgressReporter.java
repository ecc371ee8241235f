/*
 * Runnable that passes one progress report to window.onAndroidPlaybackProgress, if the page
 * defines it. type and contentId are escaped into quoted JS strings.
 */
package app.player;

import com.telrinix.pro.MainActivity;

// Reports the playback position of a content item to the web page.
public final class ProgressReporter implements Runnable {

    public final String type;
    public final String contentId;
    public final double position;
    public final double duration;
    public final MainActivity activity;

    public ProgressReporter(MainActivity activity, String type, String id, double pos, double dur) {
        this.type = type;
        this.contentId = id;
        this.position = pos;
        this.duration = dur;
        this.activity = activity;
    }

    @Override
    public void run() {
        // position and duration are joined with Java's double formatting, so 12.5 becomes 12.5 and
        // NaN becomes NaN, which JavaScript also reads as numbers. WebView calls belong on its UI
        // thread.
        activity.getWebView().evaluateJavascript(
                "window.onAndroidPlaybackProgress && window.onAndroidPlaybackProgress('"
                        + MainActivity.escapeJs(type) + "','" + MainActivity.escapeJs(contentId) + "'," + position + "," + duration + ");",
                null
        );
    }
}
