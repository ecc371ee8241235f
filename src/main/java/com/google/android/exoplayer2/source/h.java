package com.google.android.exoplayer2.source;

import com.telrinix.pro.PlayerActivityExo;

import app.player.HlsProbeResult;
import app.player.SecondPlaylistCallback;

/**
 * Kind 1: the second fetch of the HLS probe, posted by FirstPlaylistCallback one target duration
 * after the first. It reads the playlist the first fetch read, and SecondPlaylistCallback compares
 * the two.
 */
public final class h implements Runnable {
    public final PlayerActivityExo activity;
    public final String session;
    public final HlsProbeResult first;
    public final String url;
    public final int kind;

    public h(PlayerActivityExo activity, String session, HlsProbeResult first, String url, int kind) {
        this.activity = activity;
        this.session = session;
        this.first = first;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.fetchHlsPlaylist(first.url, new SecondPlaylistCallback(activity, session, first, url));
    }
}
