/*
 * Implemented by callers of RealCall.enqueue; AsyncCall invokes it once the call has run.
 */
package app.update;

import java.io.IOException;

/**
 * Result of an enqueued call. Exactly one of the two methods runs, on a dispatcher thread.
 */
public interface UpdateCallback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
