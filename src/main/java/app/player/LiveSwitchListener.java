/*
 * Follows one live channel switch, identified by switchId, and ignores every callback once
 * activity.liveSwitchId has moved on. Buffering arms an 8-second buffer timeout (MainActivityTask
 * code 6), replacing any pending one. Ready cancels it, resets retries and posts action 20 to
 * qualityView. Player errors get two FullscreenRetry attempts 700 ms apart, then one TS-to-m3u8
 * fallback through DeferredAction. Further errors are only logged.
 */
package app.player;

import android.util.Log;

import com.telrinix.pro.MainActivity;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

import startup.DeferredAction;
import startup.UiTask;

// Player.Listener for a live channel switch; events of an outdated switch are ignored.
public final class LiveSwitchListener implements Player.Listener {

    public final int switchId;
    public final String url;
    public final MainActivity activity;

    /**
     * retryCount is read by FullscreenRetry for its reconnect label and goes back to zero whenever
     * playback becomes ready.
     */
    public int retryCount = 0;
    public boolean fallbackTried = false;

    public LiveSwitchListener(int switchId, MainActivity activity, String url) {
        this.switchId = switchId;
        this.url = url;
        this.activity = activity;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Every callback returns early once liveSwitchId no longer equals this switch id, so a
        // stale listener changes nothing.
        if (switchId != activity.liveSwitchId) return;

        switch (state) {
            case Player.STATE_BUFFERING:
                // Cancelling first keeps only one timeout pending when buffering starts
                // repeatedly.
                activity.cancelBufferTimeout();
                activity.bufferTimeoutTask = new MainActivityTask(6, activity, url);
                activity.handler.postDelayed(activity.bufferTimeoutTask, 8000);
                break;

            case Player.STATE_READY:
                activity.cancelBufferTimeout();
                retryCount = 0;
                if (activity.qualityView != null) {
                    activity.qualityView.post(new app.player.MainActivityActionTask(activity, 20));
                }
                break;
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (switchId != activity.liveSwitchId) return;

        Log.e("FLY", "LIVE SWITCH ERROR -> " + error.getErrorCodeName());
        // For example, the first error moves retryCount from 0 to 1 and the second from 1 to 2.
        // The third error falls through to the fallback.
        if (retryCount < 2) {
            retryCount++;
            activity.handler.postDelayed(new app.player.FullscreenRetry(switchId, activity, url, this), 700);
            return;
        }

        // The fallback runs at most once and only for URLs isTsUrl accepts; otherwise a third
        // error does nothing beyond logging.
        if (!fallbackTried && MainActivity.isTsUrl(activity, url)) {
            fallbackTried = true;
            String m3u8 = MainActivity.rewriteTsToM3u8(activity, url);
            activity.handler.postDelayed(new DeferredAction(switchId, activity, m3u8), 300);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        if (switchId != activity.liveSwitchId) return;
        // Heights of zero are ignored, so videoHeight keeps its last known value.
        if (videoSize.height > 0) {
            activity.videoHeight = videoSize.height;
            if (activity.qualityView != null) {
                activity.qualityView.post(new UiTask(activity, 13, videoSize));
            }
        }
    }
}
