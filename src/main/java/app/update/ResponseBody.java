/*
 * Thin delegate over an OkHttp response body: every method forwards to the wrapped body, so that
 * body's rules for reading and closing apply unchanged.
 */
package app.update;

import java.io.Closeable;
import java.io.IOException;

import okio.BufferedSource;

/**
 * The body of a Response, read from the wire body it wraps. It can be read once.
 */
public final class ResponseBody implements Closeable {
    public final okhttp3.ResponseBody body;

    public ResponseBody(okhttp3.ResponseBody body) {
        this.body = body;
    }

    /** -1 when the length is not known. */
    public long contentLength() {
        return body.contentLength();
    }

    public BufferedSource source() {
        return body.source();
    }

    public String string() throws IOException {
        // Reads the whole body into memory and closes it, so the source cannot be read afterwards.
        return body.string();
    }

    @Override
    public void close() {
        body.close();
    }
}
