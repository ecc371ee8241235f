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
        // Only the key-down (0) of Back (4) or Escape (111) is consumed. Key-up and all other keys
        // return false and pass on.
        if (event.getAction() != 0 || (keyCode != 4 && keyCode != 111))
            return false;
        activity.cancelPin();
        return true;
    }
}
