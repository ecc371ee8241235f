/*
 * Wraps one OkHttp call for the app's client. enqueue pairs it with its callback in an AsyncCall,
 * links that to any call already on the same host and adds it to the dispatcher's source deque. It
 * then asks the dispatcher to promote and run queued calls, while cancel and fail stop the wire
 * call.
 */
package calls;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Iterator;

import app.update.Call;
import app.update.HttpClient;
import app.update.UpdateCallDispatcher;
import app.update.UpdateCallback;
import okhttp3.Request;

/**
 * One request on a client. enqueue queues it on the client's dispatcher; the request itself runs
 * on the client's wire call.
 */
public final class RealCall implements Call {
    public final HttpClient client;
    public final okhttp3.Call wireCall;
    /**
     * volatile: cancel() may run on any thread while a dispatcher thread reads the flag in
     * AsyncCall.run.
     */
    public volatile boolean canceled;

    public RealCall(HttpClient client, Request request) {
        this.client = client;
        // newCall only prepares the request; nothing is sent until AsyncCall.run calls execute().
        this.wireCall = client.wire.newCall(request);
    }

    /**
     * Calls to one host share one per-host count, taken from a running or queued call to the same
     * host.
     */
    public void enqueue(UpdateCallback responseCallback) {
        AsyncCall asyncCall = new AsyncCall(this, responseCallback);
        UpdateCallDispatcher dispatcher = client.dispatcher;
        // Search and add happen under the dispatcher's lock, so two calls to one host enqueued at
        // once cannot both miss each other and start separate counts.
        synchronized (dispatcher) {
            AsyncCall existing = findCallWithHost((ArrayDeque) dispatcher.store, asyncCall.host());
            if (existing == null) {
                existing = findCallWithHost((ArrayDeque) dispatcher.source, asyncCall.host());
            }
            if (existing != null) {
                asyncCall.callsPerHost = existing.callsPerHost;
            }
            ((ArrayDeque) dispatcher.source).add(asyncCall);
        }
        // Called after the lock is released.
        dispatcher.promoteAndExecute();
    }

    private static AsyncCall findCallWithHost(ArrayDeque calls, String host) {
        Iterator it = calls.iterator();
        while (it.hasNext()) {
            AsyncCall call = (AsyncCall) it.next();
            // Hosts must match exactly as strings, so calls to different paths or ports on one
            // host share a count.
            if (call.host().equals(host)) {
                return call;
            }
        }
        return null;
    }

    public void cancel() {
        // Set before the wire call is canceled, so a call still waiting in the deque fails with
        // Canceled in AsyncCall.run instead of executing.
        canceled = true;
        wireCall.cancel();
    }

    /**
     * Releases a call that will never run (the executor rejected it) and returns e.
     */
    public IOException fail(IOException e) {
        wireCall.cancel();
        return e;
    }
}
