/*
 * Defers one of several small actions to an executor or handler. It chooses the action by kind and
 * casts target, index and payload to the types that kind expects. ProfileLoader.postResult builds
 * kind 0 to hand a result to its callback, two constructors fix kinds 1 and 4, and the general one
 * accepts any kind.
 */
package startup;

import android.view.View;
import android.widget.FrameLayout;

import com.telrinix.pro.MainActivity;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable chosen by kind: 0 profile result, 1 DRM dispatch, 3 progress fill animation, anything
 * else channel fallback.
 */
public final class DeferredAction implements Runnable {
    public final Object target;
    public final int kind;
    public final int index;
    public final Object payload;

    /**
     * Kind 4 has no case of its own, so it runs the default fallback branch.
     */
    public DeferredAction(int index, MainActivity target, String payload) {
        this.kind = 4;
        this.index = index;
        this.target = target;
        this.payload = payload;
    }

    public DeferredAction(DrmSessionEventListener.EventDispatcher target, DrmSessionEventListener payload, int index) {
        this.kind = 1;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }

    /**
     * Kind 2 and any kind above 3 have no case, so they also run the default branch, which casts
     * target to MainActivity and payload to String.
     */
    public DeferredAction(Object target, int index, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int i = this.index;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((ProfileLoader) target).callback.onResult(i, (Serializable) payload);
                return;
            case 1:
                {
                    DrmSessionEventListener listener = (DrmSessionEventListener) payload;
                    DrmSessionEventListener.EventDispatcher dispatcher = (DrmSessionEventListener.EventDispatcher) target;
                    // Both listener overloads are called in turn, and the second also passes
                    // index.
                    listener.onDrmSessionAcquired(dispatcher.windowIndex, dispatcher.mediaPeriodId);
                    listener.onDrmSessionAcquired(dispatcher.windowIndex, dispatcher.mediaPeriodId, i);
                    return;
                }
            case 3:
                {
                    WeakReference reference = MainActivity.currentActivity;
                    View track = (FrameLayout) target;
                    Intrinsics.checkNotNullParameter(track, "$track");
                    View fill = (View) payload;
                    Intrinsics.checkNotNullParameter(fill, "$fill");
                    // index is read as a percentage of the track width; for example, a 400 px
                    // track at 25 gives 100 px.
                    int width = (int) (track.getWidth() * i / 100.0F);
                    // Cancelling first stops any running animation on fill before the new one
                    // starts.
                    fill.animate().cancel();
                    fill.animate()
                            .setDuration(250L)
                            .withStartAction(new app.player.UiTask(fill, width, 1))
                            .start();
                    return;
                }
            default:
                {
                    MainActivity mainActivity = (MainActivity) target;
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    String fallbackUrl = (String) payload;
                    Intrinsics.checkNotNullParameter(fallbackUrl, "$fallbackUrl");
                    // Acts only while index still equals liveSwitchId; a mismatch means the
                    // callback is ignored.
                    if (i == mainActivity.liveSwitchId) {
                        // The fallback URL is recorded as the current stream and then passed to
                        // both the reload and the channel start.
                        mainActivity.currentStreamUrl = fallbackUrl;
                        mainActivity.reloadLiveMedia(fallbackUrl);
                        mainActivity.startLiveChannel(fallbackUrl);
                    }
                    return;
                }
        }
    }
}
