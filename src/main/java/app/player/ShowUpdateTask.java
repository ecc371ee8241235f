package app.player;

/**
 * Runs on the main handler. It hands the manager a copy of the info with the required flag
 * replaced by remind.
 */
public final class ShowUpdateTask implements Runnable {
  public final UpdateInfo info;

  public final UpdateManager manager;

  public final boolean remind;

  public ShowUpdateTask(UpdateManager mgr, UpdateInfo info, boolean remind) {
    this.manager = mgr;
    this.info = info;
    this.remind = remind;
  }

  @Override // java.lang.Runnable
  public final void run() {
    UpdateManager mgr = this.manager;
    K0.c_2.e("this$0", mgr);
    UpdateInfo info = this.info;
    long j = info.latestVersionCode;
    String versionName = info.versionName;
    K0.c_2.e("versionName", versionName);
    String title = info.title;
    K0.c_2.e("title", title);
    String message = info.message;
    K0.c_2.e("message", message);
    String playUrl = info.playUrl;
    K0.c_2.e("playUrl", playUrl);
    String playWebUrl = info.playWebUrl;
    K0.c_2.e("playWebUrl", playWebUrl);
    String standaloneApkUrl = info.standaloneApkUrl;
    K0.c_2.e("standaloneApkUrl", standaloneApkUrl);
    String sha256 = info.sha256;
    K0.c_2.e("sha256", sha256);
    // remind is also true when 51 is below minimumSupportedVersionCode. The dialog then cannot be
    // cancelled and shows no remind button.
    mgr.showUpdateDialog(
        new UpdateInfo(
            j,
            versionName,
            this.remind,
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
