/*
 * Fades a TextView out in two steps. Kind 0 animates alpha to zero over 500 ms and, when that
 * ends, runs kind 1, which hides the view with GONE (8) so it no longer takes layout space.
 */
package app.player;

import android.widget.TextView;

import com.telrinix.pro.MainActivity;

import java.lang.ref.WeakReference;

public final class FadeOutTask implements Runnable {

  public final int kind;
  public final TextView textView;

  public FadeOutTask(TextView textView, int i) {
    this.kind = i;
    this.textView = textView;
  }

  @Override // java.lang.Runnable
  public final void run() {
    TextView textView = this.textView;
    switch (this.kind) {
      case 0:
        WeakReference weakReference = MainActivity.currentActivity;
        textView.animate().alpha(0.0f).setDuration(500L).withEndAction(new FadeOutTask(textView, 1));
        return;
      default:
        WeakReference weakReference2 = MainActivity.currentActivity;
        textView.setVisibility(8);
        return;
    }
  }
}
