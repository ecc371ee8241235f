package com.bumptech.glide;

import com.google.android.exoplayer2.ExoPlayer;

import java.io.Closeable;
import java.io.IOException;

public abstract class c_2 {
    /**
     * The player both activities share; null while none exists.
     */
    public static ExoPlayer a;

    /**
     * Closes c, if any, after a block ended with cause (null when it ended normally). A failure
     * to close is thrown when cause is null, else added to cause as suppressed.
     */
    public static void h(Closeable c, Throwable cause) throws IOException {
        if (c == null) {
            return;
        }
        if (cause == null) {
            c.close();
            return;
        }
        try {
            c.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
