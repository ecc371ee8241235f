/*
 * Second step of the HLS playlist check, comparing the first result with the freshly fetched one.
 * An unchanged signature counts as a playlist that is not advancing and is reported as a failure.
 * A changed signature posts PlaylistFallbackTask with the same session and URL. Null results and
 * stale sessions are reported as failures too.
 */
package app.player;

import com.telrinix.pro.PlayerActivityExo;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SecondPlaylistCallback extends Lambda implements functions.Mapper {
    public final PlayerActivityExo activity;
    public final String session;
    public final HlsProbeResult playlist;
    public final String url;

    public SecondPlaylistCallback(PlayerActivityExo player, String str, HlsProbeResult hlsProbeResult, String str2) {
        super(1);
        this.activity = player;
        this.session = str;
        this.playlist = hlsProbeResult;
        this.url = str2;
    }

    @Override
    public final Object invoke(Object value) {
        HlsProbeResult result = (HlsProbeResult) value;
        if (result == null) {
            PlayerActivityExo.handleHlsProbeResult(activity, false, "invalid second playlist");
            return kotlin.Unit.INSTANCE;
        }
        WeakReference reference = PlayerActivityExo.activityRef;
        if (!activity.isCurrentSession(session)) {
            PlayerActivityExo.handleHlsProbeResult(activity, false, "invalid second playlist");
        } else if (Intrinsics.areEqual(playlist.signature, result.signature)) {
            PlayerActivityExo.handleHlsProbeResult(activity, false, "playlist is not advancing");
        } else {
            activity.mainHandler.post(new PlaylistFallbackTask(activity, session, url, 1));
        }

        return kotlin.Unit.INSTANCE;
    }
}
