package app.player;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs on the main handler. It hands the manager a copy of the info with the required flag
 * replaced by required.
 */
public final class ShowUpdateTask implements Runnable {
  public final UpdateInfo info;

  public final UpdateManager manager;

  public final boolean required;

  public ShowUpdateTask(UpdateManager mgr, UpdateInfo info, boolean required) {
    this.manager = mgr;
    this.info = info;
    this.required = required;
  }

  @Override // java.lang.Runnable
  public final void run() {
    UpdateManager mgr = this.manager;
    Intrinsics.checkNotNullParameter(mgr, "this$0");
    UpdateInfo info = this.info;
    long j = info.latestVersionCode;
    String versionName = info.versionName;
    Intrinsics.checkNotNullParameter(versionName, "versionName");
    String title = info.title;
    Intrinsics.checkNotNullParameter(title, "title");
    String message = info.message;
    Intrinsics.checkNotNullParameter(message, "message");
    String playUrl = info.playUrl;
    Intrinsics.checkNotNullParameter(playUrl, "playUrl");
    String playWebUrl = info.playWebUrl;
    Intrinsics.checkNotNullParameter(playWebUrl, "playWebUrl");
    String standaloneApkUrl = info.standaloneApkUrl;
    Intrinsics.checkNotNullParameter(standaloneApkUrl, "standaloneApkUrl");
    String sha256 = info.sha256;
    Intrinsics.checkNotNullParameter(sha256, "sha256");
    // required is also true when 51 is below minimumSupportedVersionCode. The dialog then cannot be
    // cancelled and shows no remind button.
    mgr.showUpdateDialog(
        new UpdateInfo(
            j,
            versionName,
            this.required,
            info.remindAfterDays,
            title,
            message,
            playUrl,
            playWebUrl,
            standaloneApkUrl,
            sha256,
            info.minimumSupportedVersionCode));
  }
}
