/*
 * Handles playback events for the mini player: buffering arms an 8-second timeout task and ready
 * cancels it, resets retries and posts a resolution label. Errors get three RetryOrHideTask
 * attempts 800 ms apart, then one TS-to-m3u8 fallback (MainActivityTask code 7), then only a final
 * log line. Unlike LiveSwitchListener it has no switch id guard, so every callback acts on the
 * activity. Both listeners also write activity.videoHeight.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telrinix.pro.MainActivity;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

// Player.Listener for the mini player: retries, TS → HLS fallback and resolution label.
public final class MiniPlayerListener implements Player.Listener {

    public final MainActivity activity;
    public final String url;

    public int retryCount = 0;
    public boolean fallbackTried = false;
    /**
     * Starting empty means the first positive height always posts a label.
     */
    public String lastResolution = "";

    public MiniPlayerListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                activity.cancelBufferTimeout();
                activity.bufferTimeoutTask = new MainActivityTask(6, activity, url);
                activity.handler.postDelayed(activity.bufferTimeoutTask, 8000);
                break;

            case Player.STATE_READY:
                activity.cancelBufferTimeout();
                retryCount = 0;

                // For example, a videoHeight of 720 posts "720p", and with no height known yet
                // "Loading..." is posted.
                String resolution = activity.videoHeight > 0 ? (activity.videoHeight + "p") : "Loading...";
                if (activity.qualityView != null) {
                    activity.qualityView.post(new MainActivityTask(9, activity, resolution));
                }
                Log.d("FLY", "INIT RESOLUTION → " + resolution);
                break;
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Log.e("FLY", "MINI ERROR → " + error.getErrorCodeName());

        // Retries 1, 2 and 3 are scheduled and the fourth error reaches the fallback; a later
        // ready state resets the count.
        if (retryCount < 3) {
            retryCount++;
            activity.handler.postDelayed(new RetryOrHideTask(activity, url, this, 7), 800);
            return;
        }

        if (!fallbackTried && MainActivity.isTsUrl(activity, url)) {
            fallbackTried = true;
            String hls = MainActivity.rewriteTsToM3u8(activity, url);
            Log.d("FLY", "FALLBACK TS → HLS: " + hls);
            // The fallback is posted on a new Handler for the main looper rather than on
            // activity.handler.
            new Handler(Looper.getMainLooper()).postDelayed(
                    new MainActivityTask(7, activity, hls), 300);
            return;
        }

        Log.e("FLY", "FINAL FAIL");
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        if (videoSize.height <= 0) return;

        String res = videoSize.height + "p";
        // A repeated height posts nothing, so the label changes only when the resolution changes.
        if (!res.equals(lastResolution)) {
            lastResolution = res;
            Log.d("FLY", "RESOLUTION → " + res);

            activity.videoHeight = videoSize.height;
            if (activity.qualityView != null) {
                activity.qualityView.post(new MainActivityTask(8, activity, res));
            }
        }
    }
}
