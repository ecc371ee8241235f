/*
 * Clears UpdateManager.updateDialog when the dialog this listener was built for is dismissed, so
 * the manager can open a fresh update or info dialog afterwards. Kinds 0 and 1 behave the same.
 */
package app.player;

import android.app.Dialog;
import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
  public final int kind;
  public final UpdateManager manager;
  public final Dialog dialog;

  public DialogDismissListener(UpdateManager manager, Dialog dialog, int i) {
    this.kind = i;
    this.manager = manager;
    this.dialog = dialog;
  }

  @Override // android.content.DialogInterface.OnDismissListener
  public final void onDismiss(DialogInterface dialogInterface) {
    switch (this.kind) {
      case 0:
      default:
        final UpdateManager updateManager = this.manager;
        Dialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(updateManager, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        // The identity check stops an older dialog's late dismissal from wiping a newer dialog
        // already stored in the slot.
        if (updateManager.updateDialog == dialog) {
          updateManager.updateDialog = null;
        }
        break;
    }
  }
}
