/*
 * Converts a timeout in any TimeUnit to whole milliseconds as an int, rejecting values that an int
 * of milliseconds cannot hold; NAME is a fixed label.
 */
package netutil;

import java.util.concurrent.TimeUnit;

/**
 * Shared constants of the HTTP layer and the timeout check.
 */
public final class Durations {
    public static final String NAME = "OkHttp";

    /**
     * The duration in milliseconds. Negative values, values above Integer.MAX_VALUE ms and
     * non-zero values below 1 ms are rejected.
     */
    public static int of(long duration, TimeUnit unit) {
        if (duration < 0) {
            throw new IllegalStateException("timeout < 0");
        }
        // TimeUnit.toMillis saturates at Long.MAX_VALUE instead of overflowing, so even a huge
        // duration reaches the range check below.
        long millis = unit.toMillis(duration);
        if (millis > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("timeout too large.");
        }
        // Catches values that truncate to zero, e.g. 500 MICROSECONDS gives 0 ms and is rejected,
        // while a duration of exactly 0 passes and returns 0.
        if (millis == 0 && duration > 0) {
            throw new IllegalArgumentException("timeout too small.");
        }
        return (int) millis;
    }
}
