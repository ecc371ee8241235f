/*
 * Immutable value holding a probed stream URL, a signature and a delay in milliseconds. equals,
 * hashCode and toString all work over these three fields.
 */
package app.player;

import kotlin.jvm.internal.Intrinsics;
import hash.HashCombiner;

public final class HlsProbeResult {
    public final long nextProbeDelayMs;
    public final String signature;
    public final String url;

    /**
     * Arguments arrive as delay, URL, signature, which is not the field order. A null URL or
     * signature fails here at construction.
     */
    public HlsProbeResult(long j, String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "url");
        Intrinsics.checkNotNullParameter(str2, "signature");
        this.url = str;
        this.signature = str2;
        this.nextProbeDelayMs = j;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HlsProbeResult)) {
            return false;
        }
        HlsProbeResult hlsProbeResult = (HlsProbeResult) obj;
        return Intrinsics.areEqual(this.url, hlsProbeResult.url) && Intrinsics.areEqual(this.signature, hlsProbeResult.signature) && this.nextProbeDelayMs == hlsProbeResult.nextProbeDelayMs;
    }

    public final int hashCode() {
        int m = HashCombiner.combine(this.url.hashCode() * 31, 31, this.signature);
        long j = this.nextProbeDelayMs;
        // Folds the 64-bit delay by XOR of its high and low 32-bit halves, the same way
        // Long.hashCode does.
        return m + ((int) (j ^ (j >>> 32)));
    }

    public final String toString() {
        return "HlsProbeResult(url=" + this.url + ", signature=" + this.signature + ", nextProbeDelayMs=" + this.nextProbeDelayMs + ")";
    }
}
