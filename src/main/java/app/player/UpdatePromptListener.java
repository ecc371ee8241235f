/*
 * Click handler for the two buttons of an update prompt; the constructor's parameter order picks
 * the mode. (Dialog, manager, info) downloads, and (info, manager, Dialog) reminds later. The
 * download path validates the update info, prepares a storage folder and builds a progress dialog
 * in code, whose bar DownloadProgressUpdater later finds by id. It then enqueues an HTTP call
 * whose callback receives both the partial and the final file. The remind path stores the version
 * and a deadline in the manager's preferences and closes the prompt.
 */
package app.player;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrinix.pro.MainActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.update.UpdateCallDispatcher;

import kotlin.jvm.internal.Intrinsics;

public final class UpdatePromptListener implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;
    public final UpdateManager owner;
    public final UpdateInfo info;

    public UpdatePromptListener(Dialog dialog, UpdateManager updateManager, UpdateInfo updateInfo) {
        this.mode = 0;
        this.dialog = dialog;
        this.owner = updateManager;
        this.info = updateInfo;
    }

    public UpdatePromptListener(UpdateInfo updateInfo, UpdateManager updateManager, Dialog dialog) {
        this.mode = 1;
        this.info = updateInfo;
        this.owner = updateManager;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        UpdateManager updateManager = this.owner;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(updateManager, "this$0");
                UpdateInfo updateInfo = this.info;
                Intrinsics.checkNotNullParameter(updateInfo, "$info");
                // The prompt closes before validation, so any error below is shown through
                // showError instead of leaving the prompt open.
                dialog.dismiss();
                String str = updateInfo.standaloneApkUrl;
                // Requires both a non-blank URL and a 64-character checksum, the hex length of a
                // SHA-256 digest. Otherwise the generic configuration error at the end is shown.
                if (!text.StringChecks.isBlank(str) && updateInfo.sha256.length() == 64) {
                    Uri uri = null;
                    try {
                        uri = Uri.parse(str);
                    } catch (Exception unused) {
                        updateManager.showError("Invalid update download address");
                        return;
                    }
                    String scheme = uri.getScheme();
                    // Any scheme but https, compared case-insensitively, is refused, so an http or
                    // file URL never starts a download.
                    if (!text.StringChecks.equalsIgnoreCase(scheme, "https")) {
                        updateManager.showError("Update download must use HTTPS");
                        return;
                    }
                    MainActivity activity = updateManager.activity;
                    File externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    // Prefers an updates folder under the app's external Downloads directory and
                    // falls back to internal storage when that directory is unavailable.
                    File file2 = externalFilesDir != null ? new File(externalFilesDir, "updates") : new File(activity.getFilesDir(), "updates");
                    if (!file2.exists() && !file2.mkdirs()) {
                        updateManager.showError("Unable to prepare update storage");
                        return;
                    }
                    updateManager.reset(true);
                    String str2 = updateInfo.versionName;
                    // For example, versionName 2.4 gives a target name ending in -2.4.apk and a
                    // working file of the same name plus .part. Both are deleted first so
                    // leftovers from an earlier attempt cannot be mixed in.
                    File file3 = new File(file2, "telrinix-standalone-" + str2 + ".apk");
                    File file4 = new File(file2, file3.getName() + ".part");
                    file3.delete();
                    file4.delete();
                    // apkFile points at the .part file during the download, while
                    // UpdateCallDispatcher receives both paths.
                    updateManager.apkFile = file4;
                    okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                    String uri2 = uri.toString();
                    Intrinsics.checkNotNullExpressionValue(uri2, "toString(...)");
                    requestBuilder.url(uri2);
                    // no-cache asks caches along the way not to serve a stored copy, so a
                    // republished package for the same version is fetched again.
                    requestBuilder.header("Cache-Control", "no-cache");
                    okhttp3.Request request = requestBuilder.build();
                    // An existing download dialog is dismissed before its replacement is stored,
                    // so only one is shown.
                    Dialog dialog2 = updateManager.downloadDialog;
                    if (dialog2 != null) {
                        dialog2.dismiss();
                    }
                    final Dialog dialog3 = new Dialog(activity);
                    dialog3.requestWindowFeature(1);
                    dialog3.setCancelable(true);
                    // Cancelling the dialog resets with false, while the CANCEL button below
                    // resets with true via ClickAction mode 0.
                    dialog3.setOnCancelListener(new CancelListener(updateManager));
                    LinearLayout linearLayout = new LinearLayout(activity);
                    linearLayout.setOrientation(1);
                    linearLayout.setGravity(1);
                    linearLayout.setPadding(updateManager.dp(32), updateManager.dp(26), updateManager.dp(32), updateManager.dp(26));
                    linearLayout.setBackground(updateManager.roundedBackground(Color.rgb(24, 26, 30), Color.rgb(74, 78, 86)));
                    TextView textView = new TextView(activity);
                    textView.setText(activity.getString(2131755109));
                    textView.setTextColor(-1);
                    textView.setTextSize(23.0f);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setGravity(17);
                    linearLayout.addView(textView, updateManager.spacingParams(0));
                    TextView textView2 = new TextView(activity);
                    textView2.setText(activity.getString(2131755116, str2));
                    textView2.setTextColor(Color.rgb(220, 222, 226));
                    textView2.setTextSize(16.0f);
                    textView2.setGravity(17);
                    linearLayout.addView(textView2, updateManager.spacingParams(6));
                    ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                    // This id is what DownloadProgressUpdater looks up. The bar starts
                    // indeterminate until a known total arrives.
                    progressBar.setId(2131394305);
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                    progressBar.setIndeterminate(true);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(updateManager.dp(440), updateManager.dp(18));
                    layoutParams.topMargin = updateManager.dp(22);
                    linearLayout.addView(progressBar, layoutParams);
                    View createButton = updateManager.createButton("CANCEL");
                    createButton.setOnClickListener(new ClickAction(0, updateManager));
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(updateManager.dp(170), updateManager.dp(52));
                    layoutParams2.gravity = 1;
                    layoutParams2.topMargin = updateManager.dp(20);
                    linearLayout.addView(createButton, layoutParams2);
                    dialog3.setContentView(linearLayout);
                    Window window = dialog3.getWindow();
                    if (window != null) {
                        // A transparent window background lets the layout's rounded background
                        // show as the dialog's shape.
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    // Stored on the manager before show so progress and error tasks can reach it.
                    updateManager.downloadDialog = dialog3;
                    dialog3.show();
                    Window window2 = dialog3.getWindow();
                    if (window2 != null) {
                        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                        // Width is the smaller of 620 dp and 82% of the screen; for example,
                        // (int)(1920 × 0.82) = 1574 px on a 1920 px screen. Height wraps the
                        // content.
                        window2.setLayout(Math.min(updateManager.dp(620), (int) (displayMetrics.widthPixels * 0.82f)), -2);
                    }
                    // Focus goes to CANCEL so a remote or keyboard user can act on it at once.
                    createButton.requestFocus();
                    app.update.HttpClient longTimeoutClient = updateManager.longTimeoutClient;
                    longTimeoutClient.getClass();
                    calls.RealCall downloadCall = new calls.RealCall(longTimeoutClient, request);
                    // Stored on the manager so the in-flight call can still be reached after this
                    // method returns.
                    updateManager.downloadCall = downloadCall;
                    // The dispatcher receives the info, the .part file and the final file.
                    downloadCall.enqueue(new UpdateCallDispatcher(updateManager, updateInfo, file4, file3));
                    return;
                }
                updateManager.showError("Update package is not configured correctly");
                return;
            default:
                UpdateInfo updateInfo2 = this.info;
                Intrinsics.checkNotNullParameter(updateInfo2, "$info");
                UpdateManager updateManager2 = this.owner;
                Intrinsics.checkNotNullParameter(updateManager2, "this$0");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // For example, remindAfterDays 3 gives 259,200,000 ms, so remind_until_ms is three
                // days after now.
                long millis = TimeUnit.DAYS.toMillis(updateInfo2.remindAfterDays);
                // remind_version records which latestVersionCode the delay applies to; apply()
                // writes the preferences asynchronously.
                updateManager2.prefs.edit().putLong("remind_version", updateInfo2.latestVersionCode).putLong("remind_until_ms", System.currentTimeMillis() + millis).apply();
                dialog.dismiss();
                return;
        }
    }
}
