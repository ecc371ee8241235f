/*
 * Runnable posted with a delay that seeks the activity's player to seekMs and then marks the
 * resume seek as done.
 */
package app.player;

import com.telrinix.pro.PlayerActivityExo;
import com.google.android.exoplayer2.ExoPlayer;

/**
 * Kind 1: the delayed resume seek to the start offset, posted once per playback.
 */
public final class ResumeSeekTask implements Runnable {
    public final PlayerActivityExo activity;
    public final long seekMs;
    public final int kind;

    public ResumeSeekTask(PlayerActivityExo activity, long seekMs, int kind) {
        this.activity = activity;
        this.seekMs = seekMs;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Cleared first, so the activity holds no handle to a task that is already running.
        activity.resumeSeekTask = null;
        ExoPlayer player = activity.player;
        // With no player the seek is skipped, yet resumeSeekDone is still set below.
        if (player != null) {
            player.seekTo(seekMs);
        }
        // Progress may be published again.
        activity.resumeSeekDone = true;
    }
}
