/*
 * Records one series episode: id, number, title, stream URL, logo and rating, plus a mutable
 * resume position in seconds and a watched flag. equals and hashCode cover all eight fields,
 * including the two mutable ones. Updating progress therefore changes the episode's hash, and an
 * episode held as a key in a hash-based collection is no longer found after such an update.
 */
package app.player;

import kotlin.jvm.internal.Intrinsics;
import hash.HashCombiner;

public final class NativeSeriesEpisode {
    public final String id;
    public final String logo;
    public final int number;
    public final String rating;
    public long resumeSeconds;
    public final String title;
    public final String url;
    public boolean watched;

    /**
     * No null checks are made here. A null id later throws in hashCode, which calls id.hashCode()
     * directly.
     */
    public NativeSeriesEpisode(String str, int i, String str2, String str3, String str4, String str5, long j, boolean z) {
        this.id = str;
        this.number = i;
        this.title = str2;
        this.url = str3;
        this.logo = str4;
        this.rating = str5;
        this.resumeSeconds = j;
        this.watched = z;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NativeSeriesEpisode)) {
            return false;
        }
        NativeSeriesEpisode nativeSeriesEpisode = (NativeSeriesEpisode) obj;
        return Intrinsics.areEqual(this.id, nativeSeriesEpisode.id) && this.number == nativeSeriesEpisode.number && Intrinsics.areEqual(this.title, nativeSeriesEpisode.title) && Intrinsics.areEqual(this.url, nativeSeriesEpisode.url) && Intrinsics.areEqual(this.logo, nativeSeriesEpisode.logo) && Intrinsics.areEqual(this.rating, nativeSeriesEpisode.rating) && this.resumeSeconds == nativeSeriesEpisode.resumeSeconds && this.watched == nativeSeriesEpisode.watched;
    }

    public final int hashCode() {
        int m = HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(HashCombiner.combine((Integer.hashCode(this.number) + (this.id.hashCode() * 31)) * 31, 31, this.title), 31, this.url), 31, this.logo), 31, this.rating);
        long j = this.resumeSeconds;
        // The resume time is folded by XOR of its 32-bit halves. The flag adds 1231 for true or
        // 1237 for false, the same values Boolean.hashCode uses.
        return ((m + ((int) (j ^ (j >>> 32)))) * 31) + (this.watched ? 1231 : 1237);
    }

    public final String toString() {
        return "NativeSeriesEpisode(id=" + this.id + ", number=" + this.number + ", title=" + this.title + ", url=" + this.url + ", logo=" + this.logo + ", rating=" + this.rating + ", resumeSeconds=" + this.resumeSeconds + ", watched=" + this.watched + ")";
    }
}
