/*
 * Snapshots a HttpConfigBuilder into final fields and builds one OkHttpClient from the same
 * values, so changing the builder afterwards does not affect a client already made.
 */
package app.update;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds the settings of its builder. Calls are queued on dispatcher and run on wire, an
 * OkHttpClient built from the same settings.
 */
public final class HttpClient {
    public final UpdateCallDispatcher dispatcher;
    public final int connectTimeout;
    public final int readTimeout;
    public final int callTimeout;
    public final boolean retryOnFailure;
    public final boolean followRedirects;
    public final OkHttpClient wire;

    public HttpClient(HttpConfigBuilder builder) {
        // The dispatcher is taken by reference, so clients made from one builder queue on the same
        // dispatcher.
        this.dispatcher = builder.dispatcher;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.callTimeout = builder.callTimeout;
        this.retryOnFailure = builder.retryOnFailure;
        this.followRedirects = builder.followRedirects;
        OkHttpClient.Builder wireBuilder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(retryOnFailure)
                .followRedirects(followRedirects);
        // Only positive timeouts are applied; for example 0 keeps OkHttp's default, while 15000
        // sets a 15 s limit.
        if (connectTimeout > 0) {
            wireBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
        if (readTimeout > 0) {
            wireBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }
        // callTimeout bounds the whole call, redirects and retries included, unlike the
        // per-connect and per-read limits.
        if (callTimeout > 0) {
            wireBuilder.callTimeout(callTimeout, TimeUnit.MILLISECONDS);
        }
        this.wire = wireBuilder.build();
    }
}
