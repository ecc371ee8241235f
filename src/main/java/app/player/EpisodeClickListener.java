/*
 * Click handler for one episode entry: it captures the player activity and the entry's index, and
 * on a touch device hands that index to the activity to focus and play; on a TV a click does
 * nothing.
 */
package app.player;

import android.view.View;

import com.telrinix.pro.PlayerActivityExo;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

/**
 * A click focuses the episode at episodeIndex, hides the strip and plays it.
 */
public final class EpisodeClickListener implements View.OnClickListener {
    public final PlayerActivityExo player;
    public final int episodeIndex;

    public EpisodeClickListener(PlayerActivityExo playerActivityExo, int i) {
        this.player = playerActivityExo;
        this.episodeIndex = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WeakReference<PlayerActivityExo> weakReference = PlayerActivityExo.activityRef;
        PlayerActivityExo playerActivityExo = this.player;
        // Throws if the listener was built with a null activity.
        Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
        if (DeviceModes.isMobileMode(playerActivityExo)) {
            int i = this.episodeIndex;
            // The focus index is written before the strip is hidden and playback starts, so both
            // calls already see the chosen episode as focused.
            playerActivityExo.focusedEpisodeIndex = i;
            playerActivityExo.showEpisodeStrip(false);
            playerActivityExo.playEpisodeAt(i);
        }
    }
}
