/*
 * Runs one of many small actions chosen by kind, each casting target and argument to the types
 * that kind expects. The actions cover startup scheduling, forwarding player and audio events,
 * stepping a serial queue, the update install flow, and player, keyboard, quality-label and
 * WebView updates on the main activity. Kind 0 starts a chain: it delays LocaleMigrationTask mode
 * 0, which in turn runs mode 1 on an executor. Kinds without a case, including 7 and the 15 set by
 * the Mapper constructor, run the default branch.
 */
package startup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.profileinstaller.ProfileInstallerInitializer;

import com.telrinix.pro.MainActivity;
import com.telrinix.pro.PlayerActivityExo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.ConditionVariable;
import com.google.android.exoplayer2.util.NetworkTypeObserver;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Random;

import org.json.JSONObject;

import compat.SerialQueue;
import functions.Mapper;
import pairs.Header;
import app.player.SharedPlayer;
import app.player.UpdateManager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import text.TextChunks;

import kotlin.text.StringsKt;

public final class UiTask implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    /**
     * Kind 15 has no case, so run() takes the default branch and applies the mapper to the
     * header's value.
     */
    public UiTask(Mapper mapper, Header header) {
        this.kind = 15;
        this.target = (Lambda) mapper;
        this.argument = header;
    }

    /**
     * A kind paired with a target or argument of the wrong type fails with ClassCastException only
     * when run() executes.
     */
    public UiTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        InputMethodManager inputMethodManager = null;
        Object argument = this.argument;
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    ((ProfileInstallerInitializer) target).getClass();
                    // On API 28 and later, createAsync gives a handler whose messages are
                    // asynchronous, so synchronization barriers do not hold them back.
                    Handler handler = Build.VERSION.SDK_INT >= 28 ? Handler.createAsync(Looper.getMainLooper())
                            : new Handler(Looper.getMainLooper());
                    // Math.max(1000, 1) is 1000, so the random part is 0 to 999 and the total
                    // delay is 5000 to 5999 ms.
                    int delay = new Random().nextInt(Math.max(1000, 1));
                    handler.postDelayed(new LocaleMigrationTask((Context) argument, 0), delay + 5000);
                    return;
                }
            // Kinds 1 and 4 to 6 forward an event, with the argument unchanged, to a renderer
            // event dispatcher.
            case 1:
                ((AudioRendererEventListener.EventDispatcher) target).decoderReleased(
                        (String) argument);
                return;
            case 2:
                // flush and release run before the condition variable opens. The finally block
                // opens it even if either call throws, so a thread waiting on it is not left
                // blocked.
                try {
                    ((AudioTrack) target).flush();
                    ((AudioTrack) target).release();
                } finally {
                    ((ConditionVariable) argument).open();
                }
                return;
            // The network type is read when the task runs, not when it was created.
            case 3:
                ((NetworkTypeObserver.Listener) argument).onNetworkTypeChanged(((NetworkTypeObserver) target).getNetworkType());
                return;
            case 4:
                ((VideoRendererEventListener.EventDispatcher) target).videoSizeChanged(
                        (VideoSize) argument);
                return;
            case 5:
                ((VideoRendererEventListener.EventDispatcher) target).decoderReleased(
                        (String) argument);
                return;
            case 6:
                ((VideoRendererEventListener.EventDispatcher) target).videoCodecError(
                        (Exception) argument);
                return;
            case 8:
                {
                    Runnable runnable = (Runnable) argument;
                    SerialQueue queue = (SerialQueue) target;
                    // getClass() only fails if the queue is null.
                    queue.getClass();
                    try {
                        runnable.run();
                    } finally {
                        // scheduleNext sits in finally, so the queue keeps advancing even when the
                        // task throws.
                        queue.scheduleNext();
                    }
                    return;
                }
            case 9:
                ((TextChunks) target).applyTypeface((Typeface) argument);
                return;
            case 10:
                {
                    UpdateManager updateManager = (UpdateManager) target;
                    Intrinsics.checkNotNullParameter(updateManager, "this$0");
                    Dialog dialog = updateManager.downloadDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The dialog field is cleared whether or not a dialog was showing.
                    updateManager.downloadDialog = null;
                    Uri uri = (Uri) argument;
                    Intrinsics.checkNotNull(uri);
                    // From API 26 on, installing needs the user's permission to install unknown
                    // apps. Without it, the URI is kept in apkUri and the per-app settings screen
                    // opens, and an error is shown if that activity cannot start. Below API 26, or
                    // with the permission granted, installApk runs at once.
                    if (Build.VERSION.SDK_INT >= 26) {
                        Context context = updateManager.activity;
                        if (!context.getPackageManager().canRequestPackageInstalls()) {
                            updateManager.apkUri = uri;
                            try {
                                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                                        Uri.parse("package:" + context.getPackageName()));
                                context.startActivity(intent);
                                return;
                            } catch (Exception e) {
                                updateManager.showError("Allow app installs in system settings");
                                return;
                            }
                        }
                    }
                    updateManager.installApk(uri);
                    return;
                }
            case 11:
                {
                    WeakReference reference = MainActivity.currentActivity;
                    MainActivity mainActivity = (MainActivity) target;
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    ExoPlayer exoPlayer = (ExoPlayer) argument;
                    Intrinsics.checkNotNullParameter(exoPlayer, "$player");
                    try {
                        // Exceptions are logged rather than thrown, so earlier steps stay applied.
                        // For example, SharedPlayer.player remains set if the later view update
                        // fails, but a failure in ensurePlayerView leaves it untouched.
                        mainActivity.ensurePlayerView();
                        SharedPlayer.player = exoPlayer;
                        StyledPlayerView playerView = mainActivity.playerView;
                        if (playerView != null) {
                            playerView.setPlayer(exoPlayer);
                        }
                        StyledPlayerView playerView2 = mainActivity.playerView;
                        if (playerView2 != null) {
                            playerView2.setVisibility(0);
                        }
                    } catch (Exception exc) {
                        Log.e("FLY", "attachMiniPlayer error", exc);
                    }
                    return;
                }
            case 12:
                {
                    WeakReference reference = MainActivity.currentActivity;
                    View input = (EditText) target;
                    Intrinsics.checkNotNullParameter(input, "$input");
                    Context mainActivity2 = (MainActivity) argument;
                    Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
                    // Focus is requested before showing the keyboard. A service that is null or
                    // not an InputMethodManager turns the keyboard step into a no-op.
                    input.requestFocus();
                    Object systemService = mainActivity2.getSystemService("input_method");
                    if (systemService instanceof InputMethodManager) {
                        inputMethodManager = (InputMethodManager) systemService;
                    }
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(input, 2);
                    }
                    return;
                }
            case 13:
                {
                    MainActivity mainActivity3 = (MainActivity) target;
                    Intrinsics.checkNotNullParameter(mainActivity3, "this$0");
                    VideoSize videoSize = (VideoSize) argument;
                    Intrinsics.checkNotNullParameter(videoSize, "$videoSize");
                    TextView textView = mainActivity3.qualityView;
                    if (textView != null) {
                        // The label shows the video height, so a height of 720 gives "720p"; a
                        // missing view skips the update.
                        textView.setText(videoSize.height + "p");
                    }
                    return;
                }
            case 14:
                {
                    WeakReference weakReference = PlayerActivityExo.activityRef;
                    String functionName = (String) target;
                    // A null value becomes the text "null" through String.valueOf before quoting.
                    // The script calls window.functionName only if it exists and swallows any
                    // error it throws, and its result is discarded.
                    String value = (String) argument;
                    Reference reference = MainActivity.currentActivity;
                    MainActivity mainActivity4;
                    // The activity comes from a weak reference, so the script is skipped when no
                    // activity is registered or it has been collected.
                    if (reference != null) {
                        mainActivity4 = (MainActivity) reference.get();
                    } else {
                        mainActivity4 = null;
                    }
                    if (mainActivity4 != null) {
                        // The value is passed as an escaped JavaScript string literal.
                        mainActivity4.getWebView().evaluateJavascript(StringsKt.trimIndent("\n                    try {\n                        if (window." + functionName + ") {\n                            window." + functionName + "(" + JSONObject.quote(String.valueOf(value)) + ");\n                        }\n                    } catch(e){}\n                    "), null);
                    }
                    return;
                }
            // The mapper's return value is ignored.
            default:
                ((Mapper) (Lambda) target).invoke(((Header) argument).value);
                return;
        }
    }
}
