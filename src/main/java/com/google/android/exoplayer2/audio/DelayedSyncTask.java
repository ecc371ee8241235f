package com.google.android.exoplayer2.audio;

import com.telrinix.pro.PlayerActivityExo;
import com.google.android.exoplayer2.ExoPlayer;

/**
 * Kind 1: the delayed resume seek to the start offset, posted once per playback.
 */
public final class DelayedSyncTask implements Runnable {
    public final PlayerActivityExo activity;
    public final long seekMs;
    public final int kind;

    public DelayedSyncTask(PlayerActivityExo activity, long seekMs, int kind) {
        this.activity = activity;
        this.seekMs = seekMs;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.stallCheckTask = null;
        ExoPlayer player = activity.player;
        if (player != null) {
            player.seekTo(seekMs);
        }
        // isBuffering marks the resume seek as done, so progress may be published again.
        activity.isBuffering = true;
    }
}
