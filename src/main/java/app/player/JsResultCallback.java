/*
 * Passes the result string of a WebView JavaScript evaluation to the UI thread, wrapped in a
 * MainActivityTask whose code comes from this callback's action. Action 0 maps to task 1 and
 * action 1 maps to task 0. Any other value maps to task 3, including the 2 that
 * FullscreenChannelStripRequest passes.
 */
package app.player;

import android.webkit.ValueCallback;

import com.telrinix.pro.MainActivity;

import java.lang.ref.WeakReference;

/** Hands a JavaScript result back to the UI thread for the chosen action. */
public final class JsResultCallback implements ValueCallback {
    private final int action;
    private final MainActivity activity;

    public JsResultCallback(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Object value) {
        switch (action) {
            case 0:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    // The value is cast to String, so the evaluation must deliver a String or
                    // null.
                    activity.runOnUiThread(new MainActivityTask(1, activity, (String) value));
                }
                break;
            case 1:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    activity.runOnUiThread(new MainActivityTask(0, activity, (String) value));
                }
                break;
            default:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    activity.runOnUiThread(new MainActivityTask(3, activity, (String) value));
                }
        }
    }
}
