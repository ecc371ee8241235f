/*
 * First step of a two-fetch HLS playlist check: it receives the parsed first playlist, or null,
 * and either reports failure through handleHlsProbeResult or schedules the second fetch. The
 * session string ties the work to the stream that started it. A result that arrives after the
 * session changed is reported as a failure with the same message instead of continuing.
 */
package app.player;

import com.telrinix.pro.PlayerActivityExo;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Lambda;

public final class FirstPlaylistCallback extends Lambda implements functions.Mapper {
    public final PlayerActivityExo activity;
    public final String session;
    public final String url;

    public FirstPlaylistCallback(PlayerActivityExo player, String str, String str2) {
        super(1);
        this.activity = player;
        this.session = str;
        this.url = str2;
    }

    @Override
    public final Object invoke(Object value) {
        HlsProbeResult result = (HlsProbeResult) value;
        if (result == null) {
            PlayerActivityExo.handleHlsProbeResult(activity, false, "invalid first playlist");
            return kotlin.Unit.INSTANCE;
        }
        WeakReference reference = PlayerActivityExo.activityRef;
        if (!activity.isCurrentSession(session)) {
            PlayerActivityExo.handleHlsProbeResult(activity, false, "invalid first playlist");
        } else {
            SecondPlaylistFetchTask secondProbe = new SecondPlaylistFetchTask(activity, session, result, url, 1);
            // Waits the delay carried by the first result before fetching again, so the second
            // playlist has had time to change.
            activity.mainHandler.postDelayed(secondProbe, result.nextProbeDelayMs);
        }
        return kotlin.Unit.INSTANCE;
    }
}
