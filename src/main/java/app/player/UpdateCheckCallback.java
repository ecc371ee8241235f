/*
 * Handles the result of an update-manifest request started by UpdateManager.checkForUpdates. A
 * successful body is parsed with UpdateManager.parseInfo and the check time is stored. The result
 * is then screened against this build's version code 51, the required rule and any saved reminder
 * before a ShowUpdateTask is posted to the main handler. Errors and "nothing new" outcomes reach
 * the user only when force is set, and the response is closed on every path.
 */
package app.player;

import android.content.SharedPreferences;

import java.io.IOException;

import kotlin.io.CloseableKt;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateCheckCallback implements app.update.UpdateCallback {
  /**
   * True for a check the user asked for. It lifts the reminder suppression and turns on error and
   * status feedback.
   */
  public final boolean force;
  public final UpdateManager manager;
  /**
   * The time the request was started. It is stored as last_check_ms and compared with
   * remind_until_ms.
   */
  public final long nowMs;

  public UpdateCheckCallback(boolean force, UpdateManager updateManager, long nowMs) {
    this.force = force;
    this.manager = updateManager;
    this.nowMs = nowMs;
  }

  @Override
  public final void onFailure(app.update.Call call, IOException e) {
    Intrinsics.checkNotNullParameter(call, "call");
    // When the call was canceled, this returns without showing anything.
    if (((calls.RealCall) call).canceled) {
      return;
    }
    if (this.force) {
      this.manager.showError("Unable to check for updates");
    }
  }

  @Override
  public final void onResponse(app.update.Call call, app.update.Response updateResponse) throws IOException {
    String string;
    try {
      Intrinsics.checkNotNullParameter(call, "call");
      final app.update.Response updateResponse2 = updateResponse;
      try {
        boolean isSuccessful = updateResponse2.isSuccessful();
        final UpdateManager updateManager = this.manager;
        final long j = this.nowMs;
        if (!isSuccessful) {
          if (this.force) {
            updateManager.showError("Unable to check for updates");
          }
          CloseableKt.closeFinally(updateResponse, null);
          return;
        }
        app.update.ResponseBody updateResponseBody = updateResponse2.body;
        // A missing body becomes "", which makes parseInfo throw, so the user is told the
        // information is invalid.
        if (updateResponseBody == null
            || (string = updateResponseBody.string()) == null) {
          string = "";
        }
        UpdateInfo updateInfo;
        try {
          updateInfo = UpdateManager.parseInfo(updateManager, string);
        } catch (Exception e) {
          if (this.force) {
            updateManager.showError("Invalid update information");
          }
          CloseableKt.closeFinally(updateResponse, null);
          return;
        }
        final SharedPreferences sharedPreferences = updateManager.prefs;
        // Written only after a parse succeeds, so a failed request leaves the three-hour throttle
        // in checkForUpdates where it was.
        sharedPreferences.edit().putLong("last_check_ms", j).apply();
        if (updateInfo == null) {
          if (this.force) {
            updateManager.handler.post(new UpdateTask(updateManager, 1));
          }
          CloseableKt.closeFinally(updateResponse, null);
          return;
        }
        // A latestVersionCode of 51 or less offers nothing newer. For example, 51 ends here.
        if (51 >= updateInfo.latestVersionCode) {
          if (this.force) {
            updateManager.handler.post(new UpdateTask(updateManager, 2));
          }
          CloseableKt.closeFinally(updateResponse, null);
          return;
        }
        boolean required = updateInfo.required;
        if (!required) {
          // For example, a minimumSupportedVersionCode of 52 turns a non-required update into a
          // required one. The default of 0 never does.
          if (51 >= updateInfo.minimumSupportedVersionCode) {
            required = false;
          } else {
            required = true;
          }
        }
        long j2 = sharedPreferences.getLong("remind_version", -1L);
        long j3 = sharedPreferences.getLong("remind_until_ms", 0L);
        // The prompt is skipped only when all four conditions hold. For latest 60 with
        // remind_version 60, remind_until_ms 5000 and nowMs 4000, it is skipped. It shows again
        // when nowMs is 5000 or when the manifest names 61.
        if (!this.force && !required && j2 == updateInfo.latestVersionCode && j < j3) {
          CloseableKt.closeFinally(updateResponse, null);
          return;
        }
        updateManager.handler.post(new ShowUpdateTask(updateManager, updateInfo, required));
        CloseableKt.closeFinally(updateResponse, null);
      } catch (Throwable th2) {
        CloseableKt.closeFinally(updateResponse, th2);
        throw th2;
      }
    } catch (Throwable th) {
      throw rethrow(th);
    }
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
    throw (T) th;
  }
}
