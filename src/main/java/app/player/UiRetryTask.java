/*
 * Waits for the network on MainActivity, polling every 5 s on its handler. Once the network is
 * available, it runs MainActivityActionTask on the UI thread: action 21 for action 0, and 22 for
 * any other.
 */
package app.player;

import com.telrinix.pro.MainActivity;

import java.lang.ref.WeakReference;

public final class UiRetryTask implements Runnable {
    // Selects which action run() performs.
    public final int actionId;
    public final MainActivity activity;

    public UiRetryTask(MainActivity mainActivity, int i) {
        this.actionId = i;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.actionId) {
            case 0:
                WeakReference<MainActivity> weakReference = MainActivity.currentActivity;
                if (mainActivity.isNetworkAvailable()) {
                    // runOnUiThread runs the task at once when already on the UI thread, and
                    // otherwise posts it there.
                    mainActivity.runOnUiThread(new MainActivityActionTask(mainActivity, 21));
                    return;
                } else {
                    // Reposts itself every 5 s with no retry limit, so it keeps polling until
                    // isNetworkAvailable() returns true.
                    mainActivity.handler.postDelayed(this, 5000L);
                    return;
                }
            // Same polling as action 0, differing only in the action number handed on once the
            // network returns.
            default:
                WeakReference<MainActivity> weakReference2 = MainActivity.currentActivity;
                if (mainActivity.isNetworkAvailable()) {
                    mainActivity.runOnUiThread(new MainActivityActionTask(mainActivity, 22));
                    return;
                } else {
                    mainActivity.handler.postDelayed(this, 5000L);
                    return;
                }
        }
    }
}
