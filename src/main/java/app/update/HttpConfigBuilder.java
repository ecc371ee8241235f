/*
 * Plain mutable settings, set field by field and read once by the HttpClient constructor; each
 * builder starts with its own UpdateCallDispatcher.
 */
package app.update;

/**
 * Settings for an HttpClient. Timeouts are in milliseconds; 0 leaves the wire client's default.
 */
public final class HttpConfigBuilder {
    public UpdateCallDispatcher dispatcher = new UpdateCallDispatcher(0);
    public int connectTimeout;
    public int readTimeout;
    public int callTimeout;
    public boolean retryOnFailure = true;
    public boolean followRedirects = true;
}
