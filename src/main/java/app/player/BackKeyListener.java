package app.player;

import android.view.KeyEvent;
import android.view.View;

import com.telrinix.pro.MainActivity;

import java.lang.ref.WeakReference;

/** Cancels the PIN entry when Back or Escape is pressed. */
public final class BackKeyListener implements View.OnKeyListener {
    private final MainActivity activity;

    public BackKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        WeakReference weakReference = MainActivity.currentActivity;
        // Only the key-down of Back or Escape is consumed. Key-up and all other keys return false
        // and pass on.
        if (event.getAction() != KeyEvent.ACTION_DOWN || (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ESCAPE))
            return false;
        activity.cancelPin();
        return true;
    }
}
