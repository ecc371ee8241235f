package app.player;

import android.view.View;

import com.telrinix.pro.PlayerActivityExo;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

/**
 * qualityIndex is used as an episode position: a click focuses that episode, hides the strip and
 * plays it.
 */
public final class QualityClickListener implements View.OnClickListener {
    public final PlayerActivityExo player;
    public final int qualityIndex;

    public QualityClickListener(PlayerActivityExo playerActivityExo, int i) {
        this.player = playerActivityExo;
        this.qualityIndex = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WeakReference<PlayerActivityExo> weakReference = PlayerActivityExo.activityRef;
        PlayerActivityExo playerActivityExo = this.player;
        Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
        if (DeviceModes.isMobileMode(playerActivityExo)) {
            int i = this.qualityIndex;
            playerActivityExo.focusedEpisodeIndex = i;
            playerActivityExo.showEpisodeStrip(false);
            playerActivityExo.playEpisodeAt(i);
        }
    }
}
