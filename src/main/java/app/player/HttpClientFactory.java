/*
 * Singleton zero-argument factory whose create call builds a new HttpClient on each call, with
 * 4-second connect and read timeouts, a 6-second call timeout, and retry on failure and redirect
 * following both turned on.
 */
package app.player;

import app.update.HttpClient;
import app.update.HttpConfigBuilder;
import functions.Factory;
import netutil.Durations;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class HttpClientFactory extends Lambda implements Factory {

    public static final HttpClientFactory INSTANCE = new HttpClientFactory();

    HttpClientFactory() {
        // Arity 0 matches create taking no arguments.
        super(0);
    }

    @Override
    public final Object create() {
        HttpConfigBuilder builder = new HttpConfigBuilder();
        TimeUnit unit = TimeUnit.SECONDS;
        Intrinsics.checkNotNullParameter(unit, "unit");
        builder.connectTimeout = Durations.of(4L, unit);
        builder.readTimeout = Durations.of(4L, unit);
        builder.callTimeout = Durations.of(6L, unit);
        builder.retryOnFailure = true;
        builder.followRedirects = true;
        return new HttpClient(builder);
    }
}
