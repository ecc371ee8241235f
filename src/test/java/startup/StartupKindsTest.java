/*
 * Covers ProfileLoader's expected profile header per SDK level, its asset opening and result
 * posting, and several numbered UiTask kinds plus one DeferredAction. Every callback, listener and
 * lambda appends to the shared seen list, so each test checks both what arrived and in which order
 * by comparing that list. Global state changed on the way, SDK_INT and the NetworkTypeObserver
 * singleton, is put back before the test ends.
 */
package startup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.profileinstaller.ProfileInstallerInitializer;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.util.NetworkTypeObserver;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import compat.SerialQueue;
import functions.Mapper;
import pairs.Header;
import kotlin.jvm.internal.Lambda;
import text.TextChunks;

/** ProfileLoader, the start-up kinds of UiTask, and the ExoPlayer dispatch kinds of UiTask and DeferredAction. */
@RunWith(RobolectricTestRunner.class)
public class StartupKindsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> seen = new ArrayList<>();
    /**
     * onResult adds two entries, code then value, and onFailure adds the string "failure", so one
     * list records both kinds of outcome.
     */
    private final ResultCallback callback = new ResultCallback() {
        @Override public void onResult(int code, Serializable value) { seen.add(code); seen.add(value); }
        @Override public void onFailure() { seen.add("failure"); }
    };

    /**
     * Only the executor varies between tests; it decides when postResult's callback actually runs.
     */
    private ProfileLoader loader(java.util.concurrent.Executor executor) {
        return new ProfileLoader(app.getAssets(), executor, callback, "p", app.getFilesDir());
    }

    @Test
    public void profileLoaderHeaderPerSdkLevel() {
        int sdk = Build.VERSION.SDK_INT;
        // Expected mapping: no header below 24 or at 35, N at 24, O at 26, O_MR1 at 27, P at 28, S
        // from 31 through 34. assertSame requires the very ProfileWriter constants, not equal
        // copies.
        Object[][] cases = {{23, null}, {24, ProfileWriter.VERSION_N},
            {26, ProfileWriter.VERSION_O}, {27, ProfileWriter.VERSION_O_MR1}, {28, ProfileWriter.VERSION_P},
            {31, ProfileWriter.VERSION_S}, {34, ProfileWriter.VERSION_S}, {35, null}};
        try {
            for (Object[] c : cases) {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", c[0]);
                // A fresh loader is built after each SDK_INT change because expectedHeader is read
                // as a field once the loader exists.
                assertSame("SDK " + c[0], c[1], loader(Runnable::run).expectedHeader);
            }
        } finally {
            // Restored in finally so a failed case cannot leave later tests running at a wrong SDK
            // level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void profileLoaderOpenAssetMissingOrCompressedAndPostResultThroughItsExecutor() throws Exception {
        File apk = new File(app.getCacheDir(), "assets.zip");
        // ZipOutputStream stores entries DEFLATED by default, so baseline.prof becomes a
        // compressed 4096-byte asset.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/baseline.prof"));
            zip.write(new byte[4096]);
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        List<Runnable> queued = new ArrayList<>();
        ProfileLoader loader = loader(queued::add);

        // A missing asset returns null without any callback, while the compressed one returns null
        // and reports onFailure exactly once.
        assertNull(loader.openAsset(assets, "missing.prof"));
        assertTrue(seen.isEmpty());
        assertNull(loader.openAsset(assets, "baseline.prof"));
        assertEquals(List.of("failure"), seen);

        seen.clear();
        loader.postResult(7, "value");
        // postResult only hands work to the executor; nothing reaches seen until the queued
        // runnable is run by hand.
        assertTrue(seen.isEmpty());
        queued.get(0).run();
        assertEquals(List.of(7, "value"), seen);
    }

    @Test
    public void kindZeroPostsLocaleMigrationTaskZeroOnTheMainLooperAfterFiveToSixSeconds() {
        long now = SystemClock.uptimeMillis();
        new UiTask(new ProfileInstallerInitializer(), 0, app).run();
        // mMessages is the head of the main looper's queue, so this assumes the task's message is
        // the first one pending.
        Message posted = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        LocaleMigrationTask task = (LocaleMigrationTask) posted.getCallback();
        assertEquals(0, task.mode);
        assertSame(app, task.context);
        // An asynchronous message is not held back by sync barriers in the queue.
        assertTrue(posted.isAsynchronous());
        long delay = posted.getWhen() - now;
        // Delay is measured from a time taken before run, so it must fall in 5000 to 5999 ms, for
        // example when equal to now plus 5000.
        assertTrue("delay " + delay, delay >= 5000 && delay < 6000);
    }

    @Test
    public void kindEightRunsItsTaskThenTheQueuesNextEvenWhenTheTaskThrows() {
        // Runnable::run makes the queue execute on the calling thread, so the next task runs
        // inside task.run.
        SerialQueue queue = new SerialQueue(Runnable::run);
        Runnable next = () -> seen.add("next");
        queue.tasks.add(next);
        UiTask task = new UiTask(queue, 8, (Runnable) () -> { seen.add("task"); throw new IllegalStateException(); });
        // Kind 8 lets the task's exception propagate, yet the queue must still have started its
        // next task first.
        assertThrows(IllegalStateException.class, task::run);
        assertEquals(List.of("task", "next"), seen);
        // The next task taken from tasks is left as queue.active.
        assertSame(next, queue.active);
    }

    @Test
    public void kindNineHandsTheTypefaceAndKindFifteenMapsTheHeaderValue() {
        TextChunks chunks = new TextChunks() {
            @Override public void applyTypeface(Typeface typeface) { seen.add(typeface); }
        };
        new UiTask(chunks, 9, Typeface.MONOSPACE).run();
        // The two-argument form sets no kind number; the mapper is expected to receive the
        // header's value, giving "mapped value".
        new UiTask(new MapperLambda(), new Header("name", "value")).run();
        assertEquals(List.of(Typeface.MONOSPACE, "mapped value"), seen);
    }

    private class MapperLambda extends Lambda implements Mapper {
        /**
         * Arity one matches invoke's single argument.
         */
        MapperLambda() { super(1); }
        @Override public Object invoke(Object input) { seen.add("mapped " + input); return null; }
    }

    @Test
    public void exoPlayerDispatchKindsReachTheirListener() {
        // Dispatchers built on this handler post to the main looper, so their listeners run only
        // when it is idled.
        Handler main = new Handler(Looper.getMainLooper());
        AudioRendererEventListener audio = new AudioRendererEventListener() {
            @Override public void onAudioDecoderReleased(String name) { seen.add("audio " + name); }
        };
        VideoRendererEventListener video = new VideoRendererEventListener() {
            @Override public void onVideoSizeChanged(VideoSize size) { seen.add(size); }
            @Override public void onVideoDecoderReleased(String name) { seen.add("video " + name); }
            @Override public void onVideoCodecError(Exception e) { seen.add(e); }
        };
        VideoRendererEventListener.EventDispatcher videoDispatcher = new VideoRendererEventListener.EventDispatcher(main, video);
        VideoSize size = new VideoSize(1920, 1080);
        Exception error = new Exception();
        NetworkTypeObserver observer = NetworkTypeObserver.getInstance(app);
        MediaSource.MediaPeriodId period = new MediaSource.MediaPeriodId(new Object());
        DrmSessionEventListener drm = new DrmSessionEventListener() {
            @Override public void onDrmSessionAcquired(int window, MediaSource.MediaPeriodId id, int state) {
                seen.add(window + " " + (id == period) + " " + state);
            }
        };

        new UiTask(new AudioRendererEventListener.EventDispatcher(main, audio), 1, "aac").run();
        // Kind 3 hands the listener the observer's current network type; the lambda records
        // whether it matches getNetworkType(), expecting true.
        new UiTask(observer, 3, (NetworkTypeObserver.Listener) type -> seen.add(type == observer.getNetworkType())).run();
        new UiTask(videoDispatcher, 4, size).run();
        new UiTask(videoDispatcher, 5, "avc").run();
        new UiTask(videoDispatcher, 6, error).run();
        // withParameters fixes window index 2 and the period id, and the DeferredAction supplies
        // state 3, so onDrmSessionAcquired records "2 true 3".
        new DeferredAction(new DrmSessionEventListener.EventDispatcher().withParameters(2, period), drm, 3).run();
        shadowOf(Looper.getMainLooper()).idle();
        NetworkTypeObserver.resetForTests(); // its singleton would keep this test's context
        // The order shows which kinds run at once: the network and DRM entries come first because
        // they reached their listeners directly, while the audio and video dispatches were posted
        // to main and ran only at idle(), in posting order.
        assertArrayEquals(new Object[] {true, "2 true 3", "audio aac", size, "video avc", error}, seen.toArray());
    }
}
