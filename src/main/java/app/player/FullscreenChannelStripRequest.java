package app.player;

import com.telrinix.pro.MainActivity;

import java.lang.ref.WeakReference;

/** Asks the web page for the fullscreen channel strip data while the strip is still current. */
public final class FullscreenChannelStripRequest implements Runnable {
    private final MainActivity activity;
    private final int channelIndex;
    private final int stripIndex;

    public FullscreenChannelStripRequest(MainActivity activity, int channelIndex, int stripIndex) {
        this.activity = activity;
        this.channelIndex = channelIndex;
        this.stripIndex = stripIndex;
    }

    @Override
    public void run() {
        WeakReference weakReference = MainActivity.currentActivity;
        // The strip is checked again at run time, so a request that was queued earlier is dropped
        // if the strip has closed.
        if (activity.stripVisible) {
            int requestedChannel = this.channelIndex;
            // A negative index means the request is not tied to a channel.
            if (requestedChannel < 0 || activity.channelIndex == requestedChannel) {
                // The result goes to JsResultCallback action 2, which forwards it to task 3.
                activity.getWebView().evaluateJavascript("window.getAndroidFullscreenChannelStripData && window.getAndroidFullscreenChannelStripData(" + stripIndex + ");", new JsResultCallback(activity, 2));
            }
        }
    }
}
