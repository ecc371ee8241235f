/*
 * A process-wide static slot that both activities read and write directly, without locking.
 */
package app.player;

import com.google.android.exoplayer2.ExoPlayer;

public final class SharedPlayer {
    /**
     * The player both activities share; null while none exists.
     */
    public static ExoPlayer player;
}
