/*
 * Tests RealCall and the dispatcher behind HttpClient. The first test sends calls to a
 * MockWebServer and to a closed port and checks that each outcome reaches the shared
 * UpdateCallback, which turns it into one string in results; a blocking queue lets the test wait
 * for callbacks that arrive on other threads. The second test replaces the dispatcher's executor
 * with one that records or rejects instead of running, so the limits on running calls and on calls
 * per host can be counted exactly.
 */
package calls;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.update.Call;
import app.update.HttpClient;
import app.update.HttpConfigBuilder;
import app.update.Response;
import app.update.UpdateCallDispatcher;
import app.update.UpdateCallback;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;

public class HttpLayerTest {
    final HttpClient client = new HttpClient(new HttpConfigBuilder());
    final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    final UpdateCallback callback = new UpdateCallback() {
        @Override public void onFailure(Call call, IOException e) { results.add("failure " + e.getMessage()); }
        @Override public void onResponse(Call call, Response response) throws IOException {
            results.add(response.code + " " + response.body.string());
        }
    };

    RealCall call(String url) {
        return new RealCall(client, new Request.Builder().url(url).build());
    }

    @Test
    public void callsReportSuccessAndFailureAndCanBeCancelled() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/hang") ? new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)
                        : new MockResponse().setBody("hello");
            }
        });
        server.start();
        call(server.url("/").toString()).enqueue(callback);
        assertEquals("200 hello", results.poll(5, TimeUnit.SECONDS));

        int closedPort;
        // Binding port 0 picks a free port, and closing it at once leaves a port nothing listens
        // on, so the connect fails.
        try (ServerSocket socket = new ServerSocket(0)) { closedPort = socket.getLocalPort(); }
        call("http://127.0.0.1:" + closedPort + "/").enqueue(callback);
        assertTrue(results.poll(5, TimeUnit.SECONDS).startsWith("failure Failed to connect"));

        RealCall hanging = call(server.url("/hang").toString());
        hanging.enqueue(callback);
        // The oldest untaken request is the earlier "/" call, so it is taken and dropped before
        // waiting for "/hang".
        server.takeRequest();
        // Seeing /hang at the server shows the call is in flight, so the cancel ends an open
        // exchange and must still reach onFailure.
        assertEquals("/hang", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        hanging.cancel();
        assertTrue(results.poll(5, TimeUnit.SECONDS).startsWith("failure"));
        server.shutdown();
    }

    /** The executor is the dispatcher's own field (delegate); this one only records what it is given. */
    @Test
    public void atMost64RunAndFivePerHostTheRestWaitInOrderAndARejectedCallFails() throws Exception {
        UpdateCallDispatcher dispatcher = client.dispatcher;
        List<AsyncCall> started = new ArrayList<>();
        dispatcher.delegate = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            @Override public void execute(Runnable call) { started.add((AsyncCall) call); }
        };
        List<RealCall> calls = new ArrayList<>();
        List<RealCall> waiting = new ArrayList<>();
        // 14 hosts of 6 calls: hosts 0 to 11 start 5 each (60), host 12 starts 4 to reach 64, and
        // the other 20 calls wait.
        for (int host = 0; host < 14; host++) {
            for (int i = 0; i < 6; i++) {
                RealCall call = call("http://h" + host + ".test/" + i);
                calls.add(call);
                call.enqueue(callback);
                if (host > 12 || i >= (host == 12 ? 4 : 5)) waiting.add(call);
            }
        }
        assertEquals(64, started.size());
        List<RealCall> queued = new ArrayList<>();
        // source is the waiting deque; it must hold exactly the calls expected to wait, in enqueue
        // order.
        for (Object call : (ArrayDeque) dispatcher.source) queued.add(((AsyncCall) call).call);
        assertEquals(waiting, queued);

        // Finishing host 0's first call frees a slot overall and for host 0, so the first waiting
        // call, calls.get(5), starts as started.get(64).
        dispatcher.finished(started.get(0));
        assertSame(calls.get(5), started.get(64).call);

        dispatcher.delegate = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            @Override public void execute(Runnable call) { throw new RejectedExecutionException(); }
        };
        // started.get(6) is host 1's second call; freeing it promotes a waiting call, the executor
        // throws, and that call fails through the callback.
        dispatcher.finished(started.get(6));
        assertEquals("failure executor rejected", results.poll());
        // store is the running deque: 64 less the finished call, with the rejected call not
        // counted.
        assertEquals(63, ((ArrayDeque) dispatcher.store).size());
    }
}
