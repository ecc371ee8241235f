package app.player;

import android.os.SystemClock;

import com.telrinix.pro.MainActivity;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Objects;

// Records network activity of the current channel's stream.
public final class ProgressTransferListener implements TransferListener {

    public final MainActivity activity;
    public final String sourceUrl;

    public ProgressTransferListener(MainActivity activity, String sourceUrl) {
        this.activity = activity;
        this.sourceUrl = sourceUrl;
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // Only network transfers count, and only while currentStreamUrl still equals this
        // listener's sourceUrl, so late callbacks from a previous stream change nothing.
        if (isNetwork && Objects.equals(activity.currentStreamUrl, sourceUrl)) {
            activity.lastDataMs = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        if (!isNetwork || bytesTransferred <= 0) return;
        if (!Objects.equals(activity.currentStreamUrl, sourceUrl)) return;

        // Every received chunk refreshes lastDataMs and clears reconnecting, marking data as
        // still flowing.
        activity.lastDataMs = SystemClock.elapsedRealtime();
        activity.reconnecting = false;
    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }
}
