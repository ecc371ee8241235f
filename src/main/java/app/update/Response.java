/*
 * Pairs a status code with a body that may be null; close() tolerates the null.
 */
package app.update;

import java.io.Closeable;

/**
 * An HTTP response: status code and body. Closing it closes the body.
 */
public final class Response implements Closeable {
    public final int code;
    public final ResponseBody body;

    public Response(int code, ResponseBody body) {
        this.code = code;
        this.body = body;
    }

    public boolean isSuccessful() {
        // Only 2xx counts: 204 is successful, while 304 and 404 are not.
        return code >= 200 && code < 300;
    }

    @Override
    public void close() {
        if (body != null) {
            body.close();
        }
    }
}
