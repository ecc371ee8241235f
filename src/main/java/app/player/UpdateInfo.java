/*
 * Holds one parsed update manifest as an immutable value. It is built by UpdateManager.parseInfo
 * and rebuilt by ShowUpdateTask with an adjusted required flag. equals, hashCode and toString all
 * cover the same eleven fields in declaration order, so two instances made from identical
 * manifests compare equal and hash alike.
 */
package app.player;

import hash.HashCombiner;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateInfo {
  public final long latestVersionCode;
  public final String versionName;
  /**
   * Holds the flag as read from the manifest. UpdateCheckCallback can still treat the update as
   * required when minimumSupportedVersionCode is above 51.
   */
  public final boolean required;
  /**
   * parseInfo defaults this to 7 and raises anything below 1 to 1.
   */
  public final int remindAfterDays;
  public final String title;
  public final String message;
  public final String playUrl;
  public final String playWebUrl;
  public final String standaloneApkUrl;
  /**
   * parseInfo lower-cases this, and it is empty when the manifest leaves it out.
   */
  public final String sha256;
  /**
   * parseInfo defaults this to 0, which never makes an update required.
   */
  public final long minimumSupportedVersionCode;

  public UpdateInfo(
      long latestVersionCode,
      String versionName,
      boolean required,
      int remindAfterDays,
      String title,
      String message,
      String playUrl,
      String playWebUrl,
      String standaloneApkUrl,
      String sha256,
      long minimumSupportedVersionCode) {
    this.latestVersionCode = latestVersionCode;
    this.versionName = versionName;
    this.required = required;
    this.remindAfterDays = remindAfterDays;
    this.title = title;
    this.message = message;
    this.playUrl = playUrl;
    this.playWebUrl = playWebUrl;
    this.standaloneApkUrl = standaloneApkUrl;
    this.sha256 = sha256;
    this.minimumSupportedVersionCode = minimumSupportedVersionCode;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof UpdateInfo)) {
      return false;
    }
    UpdateInfo other = (UpdateInfo) o;
    if (this.latestVersionCode != other.latestVersionCode) {
      return false;
    }
    // Intrinsics.areEqual handles null, so two null strings count as equal.
    if (!Intrinsics.areEqual(versionName, other.versionName)) {
      return false;
    }
    if (required != other.required) {
      return false;
    }
    if (remindAfterDays != other.remindAfterDays) {
      return false;
    }
    if (!Intrinsics.areEqual(title, other.title)) {
      return false;
    }
    if (!Intrinsics.areEqual(message, other.message)) {
      return false;
    }
    if (!Intrinsics.areEqual(playUrl, other.playUrl)) {
      return false;
    }
    if (!Intrinsics.areEqual(playWebUrl, other.playWebUrl)) {
      return false;
    }
    if (!Intrinsics.areEqual(standaloneApkUrl, other.standaloneApkUrl)) {
      return false;
    }
    if (!Intrinsics.areEqual(sha256, other.sha256)) {
      return false;
    }
    return minimumSupportedVersionCode == other.minimumSupportedVersionCode;
  }

  @Override
  public final int hashCode() {
    // Folds the fields in with multiplier 31 through HashCombiner.combine, in the same order that
    // equals checks them. A field added to or removed from one of equals, hashCode or toString
    // must be changed in all three.
    int result = HashCombiner.combine(Long.hashCode(latestVersionCode) * 31, 31, versionName);
    int withRequired = (Boolean.hashCode(required) + result) * 31;
    int rest =
        HashCombiner.combine(
            HashCombiner.combine(
                HashCombiner.combine(
                    HashCombiner.combine(
                        HashCombiner.combine(
                            HashCombiner.combine(
                                (Integer.hashCode(remindAfterDays) + withRequired) * 31, 31, title),
                            31,
                            message),
                        31,
                        playUrl),
                    31,
                    playWebUrl),
                31,
                standaloneApkUrl),
            31,
            sha256);
    return Long.hashCode(minimumSupportedVersionCode) + rest;
  }

  @Override
  public final String toString() {
    return "UpdateInfo(latestVersionCode=" + latestVersionCode + ", versionName=" + versionName
        + ", required=" + required + ", remindAfterDays=" + remindAfterDays
        + ", title=" + title + ", message=" + message + ", playUrl=" + playUrl
        + ", playWebUrl=" + playWebUrl + ", standaloneApkUrl=" + standaloneApkUrl
        + ", sha256=" + sha256 + ", minimumSupportedVersionCode=" + minimumSupportedVersionCode + ")";
  }
}
