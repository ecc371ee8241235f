/*
 * One listener class serves both resume-prompt buttons. actionId picks the branch, and each branch
 * stores the choice in resumeFocusYes, redraws the buttons and confirms the pending resume on the
 * captured activity, in that order.
 */
package app.player;

import android.view.View;

import com.telrinix.pro.PlayerActivityExo;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

/**
 * Buttons of the resume prompt: id 0 picks "yes" (resumeFocusYes true), any other id picks "no". A
 * click does nothing unless the prompt is visible and the DeviceModes.isMobileMode check passes.
 */
public final class ResumePromptClickListener implements View.OnClickListener {
    // Selects which action onClick() performs.
    public final int actionId;
    public final PlayerActivityExo player;

    /**
     * The id is the second argument, although the actionId field is declared first.
     */
    public ResumePromptClickListener(PlayerActivityExo playerActivityExo, int i) {
        this.actionId = i;
        this.player = playerActivityExo;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.actionId;
        PlayerActivityExo playerActivityExo = this.player;
        // Only 0 has its own case; every other id, negative ones included, is treated as no.
        switch (i) {
            case 0:
                WeakReference<PlayerActivityExo> weakReference = PlayerActivityExo.activityRef;
                // Throws if the listener was built with a null activity.
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                // Both conditions are checked on every click, so a click on a TV, or one that
                // arrives after the prompt was hidden, changes nothing, not even resumeFocusYes.
                if (DeviceModes.isMobileMode(playerActivityExo) && playerActivityExo.isResumePromptVisible) {
                    // The choice is stored and the buttons are redrawn before confirmPendingResume
                    // runs, so the chosen value is already in place.
                    playerActivityExo.resumeFocusYes = true;
                    playerActivityExo.updateResumeButtons();
                    playerActivityExo.confirmPendingResume();
                    return;
                }
                return;
            default:
                WeakReference<PlayerActivityExo> weakReference2 = PlayerActivityExo.activityRef;
                Intrinsics.checkNotNullParameter(playerActivityExo, "this$0");
                if (DeviceModes.isMobileMode(playerActivityExo) && playerActivityExo.isResumePromptVisible) {
                    // Same order as case 0, so confirmPendingResume reads false.
                    playerActivityExo.resumeFocusYes = false;
                    playerActivityExo.updateResumeButtons();
                    playerActivityExo.confirmPendingResume();
                    return;
                }
                return;
        }
    }
}
