/*
 * The queued form of a RealCall. enqueue wraps the call and its callback in an AsyncCall, and the
 * dispatcher runs it on one of its threads. The dispatcher's finished() is reported when the run
 * ends, however it ends.
 */
package calls;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import app.update.ResponseBody;
import app.update.Response;
import app.update.UpdateCallback;

/**
 * Runs a RealCall on a dispatcher thread and reports the result to its callback. callsPerHost is
 * replaced on enqueue so that calls to one host share it.
 */
public final class AsyncCall implements Runnable {
    public final RealCall call;
    public final UpdateCallback responseCallback;
    /**
     * volatile because enqueue may replace it under the dispatcher lock while a dispatcher thread
     * reads it; a call with no peer on its host keeps this fresh count at 0.
     */
    public volatile AtomicInteger callsPerHost = new AtomicInteger(0);

    public AsyncCall(RealCall call, UpdateCallback responseCallback) {
        this.call = call;
        this.responseCallback = responseCallback;
    }

    public String host() {
        return call.wireCall.request().url().host();
    }

    /**
     * An IOException thrown by onResponse itself is logged, not reported again through onFailure.
     * The call is always finished on the dispatcher, which frees its slot.
     */
    @Override
    public void run() {
        boolean signalled = false;
        try {
            // A call canceled before it starts fails through onFailure with a Canceled IOException
            // and never reaches the network.
            if (call.canceled) {
                throw new IOException("Canceled");
            }
            // Blocks this dispatcher thread until the response headers arrive or the request
            // fails.
            okhttp3.Response wireResponse = call.wireCall.execute();
            okhttp3.ResponseBody body = wireResponse.body();
            // Set just before onResponse, so any IOException from here on counts as the callback's
            // own.
            signalled = true;
            // Nothing here closes the Response, so the callback must close it.
            responseCallback.onResponse(call, new Response(wireResponse.code(), body == null ? null : new ResponseBody(body)));
        } catch (IOException e) {
            if (signalled) {
                Log.i("AsyncCall", "Callback failure", e);
            } else {
                responseCallback.onFailure(call, e);
            }
        } finally {
            call.client.dispatcher.finished(this);
        }
    }
}
