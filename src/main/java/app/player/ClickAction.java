/*
 * Shared click handler whose mode decides how target is read. Mode 0 casts it to UpdateManager and
 * calls reset(true), which is how the download dialog's CANCEL button is wired. Every other mode
 * casts it to Dialog and dismisses it.
 */
package app.player;

import android.app.Dialog;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ClickAction implements View.OnClickListener {
    public final Object target;
    public final int mode;

    public ClickAction(int i, Object target) {
        this.mode = i;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // The cast follows mode, so a target of the wrong type fails only when clicked.
        switch (this.mode) {
            case 0:
                UpdateManager manager = (UpdateManager) this.target;
                Intrinsics.checkNotNullParameter(manager, "this$0");

                manager.reset(true);
                break;

            default:
                Dialog dialog = (Dialog) this.target;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");

                dialog.dismiss();
                break;
        }
    }
}
