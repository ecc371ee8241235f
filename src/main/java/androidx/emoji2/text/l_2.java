package androidx.emoji2.text;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.telrinix.pro.MainActivity;
import com.telrinix.pro.PlayerActivityExo;
import com.google.android.exoplayer2.ExoPlayer;

/**
 * Runnable chosen by kind. Kind 7 (a = MainActivity, b = url, c = its MiniPlayerListener) retries
 * the mini player after an error; kind 8 (a = title container, b = title view, c =
 * PlayerActivityExo) hides the catch-up title.
 */
public final class l_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public l_2(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7:
                {
                    MainActivity activity = (MainActivity) a;
                    ExoPlayer player = com.bumptech.glide.c_2.a;
                    // A retry is stale once another listener has taken the player (another URL or
                    // a live switch). Otherwise the same source is prepared again.
                    if (player != null && activity.playerListener == c) {
                        Log.d("FLY", "MINI RETRY → " + b);
                        player.prepare();
                        player.setPlayWhenReady(true);
                    }
                    return;
                }
            default:
                {
                    FrameLayout titleContainer = (FrameLayout) a;
                    View titleView = (View) b;
                    ((PlayerActivityExo) c).titleHideTask = null;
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
