package app.player;

import android.support.v4.media.session.b_2;
import android.view.View;

import com.telrinix.pro.PlayerActivityExo;

import java.lang.ref.WeakReference;

import regex.Intrinsics;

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
        Intrinsics.checkNotNullParameter("this$0", playerActivityExo);
        if (b_2.p(playerActivityExo)) {
            int i = this.qualityIndex;
            playerActivityExo.focusedEpisodeIndex = i;
            playerActivityExo.showEpisodeStrip(false);
            playerActivityExo.playEpisodeAt(i);
        }
    }
}
