/*
 * One Runnable class carries two unrelated delayed jobs, chosen by kind, and casts its three
 * untyped fields to whatever that job needs. The casts are unchecked, so a caller must pass the
 * types listed for the kind it picks, or run() throws ClassCastException.
 */
package app.player;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.telrinix.pro.MainActivity;
import com.telrinix.pro.PlayerActivityExo;
import com.google.android.exoplayer2.ExoPlayer;

/**
 * Runnable chosen by kind. Kind 7 (host = MainActivity, item = url, owner = its MiniPlayerListener)
 * retries the mini player after an error; kind 8 (host = title container, item = title view, owner =
 * PlayerActivityExo) hides the catch-up title.
 */
public final class RetryOrHideTask implements Runnable {
    public final Object host;
    public final Object item;
    public final Object owner;
    public final int kind;

    public RetryOrHideTask(Object host, Object item, Object owner, int kind) {
        this.host = host;
        this.item = item;
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Only 7 is tested: every other kind, not just 8, takes the hide branch.
        switch (kind) {
            case 7:
                {
                    MainActivity activity = (MainActivity) host;
                    // Read when the task runs, not when it was posted, so a player released in
                    // between is seen as null and nothing is retried.
                    ExoPlayer player = SharedPlayer.player;
                    // A retry is stale once another listener has taken the player (another URL or
                    // a live switch). Otherwise the same source is prepared again.
                    if (player != null && activity.playerListener == owner) {
                        Log.d("FLY", "MINI RETRY → " + item);
                        // prepare() reloads the media item the player already has;
                        // setPlayWhenReady(true) makes it start as soon as it is ready again.
                        player.prepare();
                        player.setPlayWhenReady(true);
                    }
                    return;
                }
            default:
                {
                    FrameLayout titleContainer = (FrameLayout) host;
                    // titleHideTask is cleared as soon as the task runs, before the 500 ms fade
                    // begins, so the activity no longer sees a pending hide while the fade is
                    // under way.
                    View titleView = (View) item;
                    ((PlayerActivityExo) owner).titleHideTask = null;
                    // The fade runs on titleView.animate(), where cancelTitleAnimation can cancel
                    // it. Only a finished fade hides the container; the title's alpha is restored
                    // for the next time the container is shown.
                    titleView.animate().alpha(0.0f).setDuration(500L).withEndAction(() -> {
                        titleContainer.setVisibility(View.GONE);
                        titleView.setAlpha(1.0f);
                    });
                    return;
                }
        }
    }
}
