/*
 * Runs the in-app update flow for one MainActivity. checkForUpdates throttles and sends a manifest
 * request through httpClient. UpdateCheckCallback parses the reply with parseInfo and posts its
 * dialog work to handler, so showUpdateDialog, showInfoDialog and the message work behind
 * showError run on the main looper. Both dialogs share the single updateDialog slot, which
 * DialogDismissListener clears on dismiss, and each refuses to open while the slot holds a showing
 * dialog. showUpdateDialog parks its info in pendingInfo when the activity cannot show a dialog,
 * and reset cancels downloadCall and deletes apkFile.
 */
package app.player;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrinix.pro.MainActivity;
import com.telrinix.pro.R;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateManager {
  public final MainActivity activity;
  /**
   * A private "app_update" store holding last_check_ms, remind_version and remind_until_ms, which
   * UpdateCheckCallback reads.
   */
  public final SharedPreferences prefs;
  public final app.update.HttpClient httpClient;
  public final app.update.HttpClient longTimeoutClient;
  /**
   * Bound to the main looper. Everything posted to it runs on the UI thread, whichever thread
   * posts it.
   */
  public final Handler handler;
  /**
   * Holds only the newest check, because checkForUpdates cancels the previous call before
   * replacing it.
   */
  public calls.RealCall checkCall;
  public calls.RealCall downloadCall;
  /**
   * A single slot shared by the update and info dialogs. A non-null value does not mean the dialog
   * is showing, so callers also test isShowing().
   */
  public Dialog updateDialog;
  public Dialog downloadDialog;
  /**
   * Holds the last info that arrived while canShowDialog() was false. A newer one overwrites it.
   */
  public UpdateInfo pendingInfo;
  public File apkFile;
  public Uri apkUri;

  public UpdateManager(MainActivity mainActivity) {
    Intrinsics.checkNotNullParameter(mainActivity, "activity");
    this.activity = mainActivity;
    // Mode 0 is MODE_PRIVATE.
    SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("app_update", 0);
    this.prefs = sharedPreferences;
    this.handler = new Handler(Looper.getMainLooper());
    app.update.HttpConfigBuilder httpConfigBuilder = new app.update.HttpConfigBuilder();
    TimeUnit timeUnit = TimeUnit.SECONDS;
    Intrinsics.checkNotNullParameter(timeUnit, "unit");
    // The check client gets 10 s and 15 s connect and read limits.
    httpConfigBuilder.connectTimeout = netutil.Durations.of(10L, timeUnit);
    httpConfigBuilder.readTimeout = netutil.Durations.of(15L, timeUnit);
    this.httpClient = new app.update.HttpClient(httpConfigBuilder);
    // Second client built from httpClient's settings with longer timeouts
    app.update.HttpConfigBuilder httpConfigBuilder2 = new app.update.HttpConfigBuilder();
    httpConfigBuilder2.dispatcher = httpClient.dispatcher;
    httpConfigBuilder2.retryOnFailure = httpClient.retryOnFailure;
    httpConfigBuilder2.followRedirects = httpClient.followRedirects;
    httpConfigBuilder2.callTimeout = httpClient.callTimeout;
    httpConfigBuilder2.connectTimeout = httpClient.connectTimeout;
    httpConfigBuilder2.readTimeout = httpClient.readTimeout;
    TimeUnit timeUnit2 = TimeUnit.MINUTES;
    Intrinsics.checkNotNullParameter(timeUnit2, "unit");
    // Only the read and call timeouts differ from httpClient, at 2 minutes and 15 minutes.
    httpConfigBuilder2.readTimeout = netutil.Durations.of(2L, timeUnit2);
    httpConfigBuilder2.callTimeout = netutil.Durations.of(15L, timeUnit2);
    this.longTimeoutClient = new app.update.HttpClient(httpConfigBuilder2);
  }

  /**
   * Hands the APK at uri to the system package installer.
   */
  public final void installApk(Uri uri) {
    Intent intent = new Intent("android.intent.action.VIEW");
    intent.setDataAndType(uri, "application/vnd.android.package-archive");
    // Flag 1 (FLAG_GRANT_READ_URI_PERMISSION) lets the installer read a content URI, and 268435456
    // (FLAG_ACTIVITY_NEW_TASK) starts it in its own task.
    intent.addFlags(1);
    intent.addFlags(268435456);
    try {
      this.activity.startActivity(intent);
    } catch (Exception e) {
      showError("Unable to open the system installer");
    }
  }

  /**
   * Reads the manifest JSON into an UpdateInfo, or returns null when "enabled" is absent or false.
   * Only latestVersionCode is mandatory: a missing or non-numeric value throws JSONException,
   * which the callback reports as invalid information. Every other key falls back to a default.
   */
  public static final UpdateInfo parseInfo(UpdateManager updateManager, String str) throws JSONException {
    updateManager.getClass();
    JSONObject jSONObject = new JSONObject(str);
    if (!jSONObject.optBoolean("enabled", false)) {
      return null;
    }
    long j = jSONObject.getLong("latestVersionCode");
    String optString = jSONObject.optString("versionName", "");
    Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
    boolean optBoolean = jSONObject.optBoolean("required", false);
    int optInt = jSONObject.optInt("remindAfterDays", 7);
    // For example, a remindAfterDays of 0 or -3 becomes 1.
    if (optInt < 1) {
      optInt = 1;
    }
    String optString2 = jSONObject.optString("title", "New update available");
    Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
    String optString3 = jSONObject.optString("message", "");
    Intrinsics.checkNotNullExpressionValue(optString3, "optString(...)");
    MainActivity mainActivity = updateManager.activity;
    // Both store links default to the listing for this app's own package name.
    String optString4 = jSONObject.optString("playUrl", "market://details?id=" +
    mainActivity.getPackageName());
    Intrinsics.checkNotNullExpressionValue(optString4, "optString(...)");
    String optString5 = jSONObject.optString("playWebUrl", "https://play.google.com/store/apps/details?id=" +
    mainActivity.getPackageName());
    Intrinsics.checkNotNullExpressionValue(optString5, "optString(...)");
    String optString6 = jSONObject.optString("standaloneApkUrl", "");
    Intrinsics.checkNotNullExpressionValue(optString6, "optString(...)");
    String optString7 = jSONObject.optString("sha256", "");
    Intrinsics.checkNotNullExpressionValue(optString7, "optString(...)");
    // Locale.ROOT keeps the lower-casing independent of the device locale.
    String lowerCase = optString7.toLowerCase(Locale.ROOT);
    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
    return new UpdateInfo(j, optString, optBoolean, optInt, optString2, optString3, optString4, optString5, optString6, lowerCase, jSONObject.optLong("minimumSupportedVersionCode", 0L));
  }

  /**
   * Shows the dialog only when canShowDialog() is true and the updateDialog slot holds no showing
   * dialog. Otherwise it does nothing.
   */
  public static final void showInfoDialog(UpdateManager updateManager) {
    MainActivity mainActivity = updateManager.activity;

    String title = mainActivity.getString(R.string.app_update_info_title);
    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
    String message = mainActivity.getString(R.string.app_update_info_body, "1.10.51");
    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");

    if (mainActivity.canShowDialog()) {
      Dialog dialog2 = updateManager.updateDialog;
      if (dialog2 == null || !dialog2.isShowing()) {
        Dialog dialog3 = new Dialog(mainActivity);
        // Feature 1 is FEATURE_NO_TITLE, because the layout draws its own title.
        dialog3.requestWindowFeature(1);
        dialog3.setCancelable(true);

        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(1);
        ll.setGravity(1);
        ll.setPadding(updateManager.dp(32), updateManager.dp(26), updateManager.dp(32), updateManager.dp(26));
        ll.setBackground(updateManager.roundedBackground(Color.rgb(24, 26, 30), Color.rgb(74, 78, 86)));

        ImageView iv = new ImageView(mainActivity);
        iv.setImageResource(R.drawable.player_logo);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(updateManager.dp(76), updateManager.dp(76));
        logoParams.bottomMargin = updateManager.dp(12);
        ll.addView(iv, logoParams);

        TextView tvTitle = new TextView(mainActivity);
        tvTitle.setText(title);
        tvTitle.setTextColor(-1);
        tvTitle.setTextSize(24f);
        tvTitle.setGravity(17);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        ll.addView(tvTitle, updateManager.spacingParams(0));
        TextView tvBody = new TextView(mainActivity);
        tvBody.setText(message);
        tvBody.setTextColor(Color.rgb(220, 222, 226));
        tvBody.setTextSize(17f);
        tvBody.setGravity(17);
        ll.addView(tvBody, updateManager.spacingParams(10));
        String okText = mainActivity.getString(R.string.app_update_info_ok);
        Intrinsics.checkNotNullExpressionValue(okText, "getString(...)");
        Button okButton = updateManager.createButton(okText);
        okButton.setOnClickListener(v -> dialog3.dismiss());
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(updateManager.dp(170), updateManager.dp(52));
        okParams.gravity = 1;
        okParams.topMargin = updateManager.dp(22);
        ll.addView(okButton, okParams);
        dialog3.setContentView(ll);
        // Kind 1 clears updateDialog on dismiss, so later update dialogs are not blocked by this
        // one.
        dialog3.setOnDismissListener(new DialogDismissListener(updateManager, dialog3, 1));
        // Stored before show() so that a dismissal, whenever it comes, finds this dialog in the
        // slot.
        updateManager.updateDialog = dialog3;
        dialog3.show();
        Window window = dialog3.getWindow();
        if (window != null) {
          window.setBackgroundDrawableResource(android.R.color.transparent);
          // The width is the smaller of 580 dp and 82% of the screen width. At density 2 on a 1920
          // px screen that is min(1160, 1574) = 1160 px. The height of -2 wraps the content.
          window.setLayout(Math.min(updateManager.dp(580), (int)(mainActivity.getResources().getDisplayMetrics().widthPixels * 0.82f)),
              -2);
          // Flag 2 is FLAG_DIM_BEHIND, and with dimAmount 0.72 the activity behind the dialog is
          // darkened.
          window.addFlags(2);
          WindowManager.LayoutParams attributes = window.getAttributes();
          attributes.dimAmount = 0.72f;
          window.setAttributes(attributes);
        }
        // Focus starts on OK, so its focused style shows at once.
        okButton.requestFocus();
      }
    }
  }

  /**
   * When focused, the fill is yellow with a white 1 dp stroke; otherwise it is dark grey with a
   * grey stroke. Shape 0 is a rectangle, here with 6 dp corners.
   */
  public final GradientDrawable buttonBackground(boolean z) {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(0);
    gradientDrawable.setCornerRadius(dp(6));
    gradientDrawable.setColor(z ? Color.rgb(255, 226, 52) : Color.rgb(48, 52, 59));
    gradientDrawable.setStroke(dp(1), z ? -1 : Color.rgb(91, 96, 106));
    return gradientDrawable;
  }

  /**
   * Cancels any running download and deletes its file, and z also closes the download dialog. With
   * nothing in progress, it only clears the fields.
   */
  public final void reset(boolean z) {
    calls.RealCall realCall = this.downloadCall;
    // The field is cleared before cancel() runs, so nothing reaches the old call through
    // downloadCall afterwards.
    this.downloadCall = null;
    if (realCall != null) {
      realCall.cancel();
    }
    File file = this.apkFile;
    if (file != null) {
      file.delete();
    }
    // The field is cleared whatever delete() returns.
    this.apkFile = null;
    if (z) {
      Dialog dialog = this.downloadDialog;
      if (dialog != null) {
        dialog.dismiss();
      }
      this.downloadDialog = null;
    }
  }

  /**
   * Starts an asynchronous manifest request unless the activity is finishing or destroyed. z
   * pushes the request past the throttle and makes the callback report errors and status.
   */
  public final void checkForUpdates(boolean z) {
    MainActivity owner = this.activity;
    if (owner.isFinishing() || owner.isDestroyed()) {
      return;
    }
    long currentTimeMillis = System.currentTimeMillis();
    long j = this.prefs.getLong("last_check_ms", 0L);

    // Unforced checks run at most once every three hours
    if (z || currentTimeMillis - j >= 10800000) {
      calls.RealCall realCall = this.checkCall;
      calls.RealCall realCall2 = realCall;
      // An earlier check still held in checkCall gets cancel() before it is replaced, so only the
      // newest call is tracked.
      if (realCall != null) {
        realCall2.cancel();
      }
      okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
      requestBuilder.url("https://updates.example/app-update/manifest.json");
      // no-cache asks caches along the way to revalidate, so a stale manifest is not served.
      requestBuilder.header("Cache-Control", "no-cache");
      calls.RealCall realCall3 = new calls.RealCall(this.httpClient, requestBuilder.build());
      this.checkCall = realCall3;
      // The start time travels with the callback and becomes last_check_ms.
      realCall3.enqueue(new UpdateCheckCallback(z, this, currentTimeMillis));
    }
  }

  /**
   * Every button built here restyles itself on focus through FocusListener kind 0 and
   * buttonBackground.
   */
  public final Button createButton(String label) {
    Button button = new Button(this.activity);
    button.setText(label);
    button.setTextSize(15f);
    button.setAllCaps(false);
    button.setTextColor(-1);
    button.setTypeface(Typeface.DEFAULT_BOLD);
    button.setBackground(buttonBackground(false));
    button.setOnFocusChangeListener(new FocusListener(0, this));
    return button;
  }

  /**
   * Converts dp to pixels by truncating. At density 1.5, 52 gives 78 and 7 gives 10 (10.5 cut
   * down).
   */
  public final int dp(int value) {
    return (int) (value * this.activity.getResources().getDisplayMetrics().density);
  }

  /**
   * Gives full-width (-1), wrap-height (-2) params with a top margin of n dp.
   */
  public final LinearLayout.LayoutParams spacingParams(int n) {
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
    layoutParams.topMargin = dp(n);
    return layoutParams;
  }

  /**
   * n is the fill colour and color is the 1 dp stroke, with 8 dp corners.
   */
  public final GradientDrawable roundedBackground(int n, int color) {
    GradientDrawable gd = new GradientDrawable();
    gd.setShape(0);
    gd.setCornerRadius(dp(8));
    gd.setColor(n);
    gd.setStroke(dp(1), color);
    return gd;
  }

  /**
   * Posts the work to the handler, so callers on any thread, such as the request callback, never
   * touch the UI directly.
   */
  public final void showError(String it) {
    this.handler.post(new UpdateMessageTask(this, it, 0));
  }

  /**
   * Builds and shows the update prompt from updateInfo. When canShowDialog() is false it only
   * stores the info in pendingInfo. When updateDialog already holds a showing dialog, the new info
   * is dropped.
   */
  public final void showUpdateDialog(UpdateInfo updateInfo) {
    MainActivity mainActivity = this.activity;
    if (!mainActivity.canShowDialog()) {
      this.pendingInfo = updateInfo;
      return;
    }
    Dialog dialog = this.updateDialog;
    if (dialog != null && dialog.isShowing()) {
      return;
    }

    Dialog dialog3 = new Dialog(mainActivity);
    dialog3.requestWindowFeature(1);
    // A required update cannot be dismissed with back or an outside tap.
    dialog3.setCancelable(!updateInfo.required);

    LinearLayout ll = new LinearLayout(mainActivity);
    ll.setOrientation(1);
    ll.setGravity(1);
    ll.setPadding(dp(32), dp(26), dp(32), dp(26));
    ll.setBackground(roundedBackground(Color.rgb(24, 26, 30), Color.rgb(74, 78, 86)));

    int logoSize = dp(88);
    ImageView iv = new ImageView(mainActivity);
    iv.setImageResource(R.drawable.player_logo);
    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
    LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoSize, logoSize);
    logoParams.bottomMargin = dp(12);
    ll.addView(iv, logoParams);

    TextView tvTitle = new TextView(mainActivity);
    tvTitle.setText(updateInfo.title);
    tvTitle.setTextColor(-1);
    tvTitle.setTextSize(25f);
    tvTitle.setGravity(17);
    tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
    ll.addView(tvTitle, spacingParams(0));

    TextView tvVersion = new TextView(mainActivity);
    tvVersion.setText(mainActivity.getString(R.string.app_update_version, updateInfo.versionName));
    tvVersion.setTextColor(Color.rgb(255, 226, 52));
    tvVersion.setTextSize(17f);
    tvVersion.setGravity(17);
    ll.addView(tvVersion, spacingParams(6));

    TextView tvBody = new TextView(mainActivity);
    tvBody.setText(updateInfo.message);
    tvBody.setTextColor(Color.rgb(220, 222, 226));
    tvBody.setTextSize(17f);
    tvBody.setGravity(17);
    tvBody.setMaxLines(5);
    ll.addView(tvBody, spacingParams(14));
    LinearLayout buttonRow = new LinearLayout(mainActivity);
    buttonRow.setOrientation(0);
    buttonRow.setGravity(17);
    Button updateButton = createButton("UPDATE NOW");
    // The two UpdatePromptListener constructors differ in argument order: dialog first for this
    // button, info first for the remind button.
    updateButton.setOnClickListener(new UpdatePromptListener(dialog3, this, updateInfo));
    buttonRow.addView(updateButton, new LinearLayout.LayoutParams(dp(190), dp(52)));
    // A required update gets no remind button, which leaves UPDATE NOW as the only choice.
    if (!updateInfo.required) {
      Button remindButton = createButton("REMIND ME LATER");
      remindButton.setOnClickListener(new UpdatePromptListener(updateInfo, this, dialog3));
      ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(dp(210), dp(52));
      params.setMarginStart(dp(14));
      buttonRow.addView(remindButton, params);
    }
    ll.addView(buttonRow, spacingParams(22));
    dialog3.setContentView(ll);
    // Kind 0 releases updateDialog on dismiss.
    dialog3.setOnDismissListener(new DialogDismissListener(this, dialog3, 0));
    Window window = dialog3.getWindow();
    if (window != null) {
      window.setBackgroundDrawableResource(android.R.color.transparent);
      // The width is min(720 dp, 88% of the screen width). At density 1 on a 1280 px screen that
      // is min(720, 1126) = 720 px.
      window.setLayout(Math.min(dp(720), (int)(mainActivity.getResources().getDisplayMetrics().widthPixels *  0.88f)), -2);
      window.addFlags(2);
      WindowManager.LayoutParams attributes = window.getAttributes();
      attributes.dimAmount = 0.72f;
      window.setAttributes(attributes);
    }
    // Stored before show() so the dismiss listener and later showUpdateDialog calls see this
    // dialog.
    this.updateDialog = dialog3;
    dialog3.show();

    Window window2 = dialog3.getWindow();
    if (window2 != null) {
      // The same width is applied again after show(), so keep both expressions in step when
      // changing the size.
      window2.setLayout(Math.min(dp(720), (int)(mainActivity.getResources().getDisplayMetrics().widthPixels * 0.88f)), -2);
    }
    // Focus starts on UPDATE NOW, so its focused style shows at once.
    updateButton.requestFocus();
  }
}
