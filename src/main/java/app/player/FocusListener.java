/*
 * Reacts to focus changes in one of two ways, chosen by kind. Kind 0 restyles an update-dialog
 * button through its UpdateManager. Any other kind pulls focus back to the MainActivity PIN panel
 * while that panel is visible.
 */
package app.player;

import android.view.View;
import android.widget.Button;

import com.telrinix.pro.MainActivity;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class FocusListener implements View.OnFocusChangeListener {

  public final int kind;
  public final Object target;

  public FocusListener(int i, Object obj) {
    this.kind = i;
    this.target = obj;
  }

  @Override // android.view.View.OnFocusChangeListener
  public final void onFocusChange(View view, boolean z) {
    switch (this.kind) {
      case 0:
        final UpdateManager updateManager = (UpdateManager) this.target;
        Intrinsics.checkNotNullParameter(updateManager, "this$0");
        // A focused button gets the yellow fill with black text (-16777216), and an unfocused one
        // goes back to the grey fill with white text (-1).
        view.setBackground(updateManager.buttonBackground(z));
        ((Button) view).setTextColor(z ? -16777216 : -1);
        break;
      default:
        View pinPanel;
        MainActivity mainActivity = (MainActivity) this.target;
        WeakReference weakReference = MainActivity.currentActivity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // Only a loss of focus acts here. Sending focus back to pinPanel keeps it from moving away
        // while isPinVisible() is true.
        if (!z && mainActivity.isPinVisible() && (pinPanel = mainActivity.pinPanel) != null) {
          pinPanel.requestFocus();
        }
        break;
    }
  }
}
