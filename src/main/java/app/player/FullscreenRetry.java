package app.player;

import com.telrinix.pro.MainActivity;

// Retries a live switch after a player error, unless a newer switch has started meanwhile.
public final class FullscreenRetry implements Runnable {

    public final int switchId;
    public final String url;
    public final LiveSwitchListener listener;
    public final MainActivity activity;

    public FullscreenRetry(int switchId, MainActivity activity, String url, LiveSwitchListener listener) {
        this.switchId = switchId;
        this.url = url;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void run() {
        // A retry queued for a switch that liveSwitchId has moved past is dropped rather than
        // reconnecting to a stale URL.
        if (switchId != activity.liveSwitchId) return;
        activity.reconnectLive(url, "fullscreen error retry " + listener.retryCount);
    }
}
