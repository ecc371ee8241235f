/*
 * Runnable that hands the HLS probe from its first fetch to its second: it starts
 * PlayerActivityExo.fetchHlsPlaylist with a new SecondPlaylistCallback carrying the session, the
 * first result and the url.
 */
package app.player;

import com.telrinix.pro.PlayerActivityExo;

/**
 * Kind 1: the second fetch of the HLS probe, posted by FirstPlaylistCallback one target duration
 * after the first. It reads the playlist the first fetch read, and SecondPlaylistCallback compares
 * the two.
 */
public final class SecondPlaylistFetchTask implements Runnable {
    public final PlayerActivityExo activity;
    public final String session;
    public final HlsProbeResult firstResult;
    public final String url;
    public final int kind;

    public SecondPlaylistFetchTask(PlayerActivityExo activity, String session, HlsProbeResult firstResult, String url, int kind) {
        this.activity = activity;
        this.session = session;
        this.firstResult = firstResult;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The fetch targets firstResult.url; the url field only travels on to the callback.
        activity.fetchHlsPlaylist(firstResult.url, new SecondPlaylistCallback(activity, session, firstResult, url));
    }
}
