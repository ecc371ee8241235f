package mediastyle;

import android.app.Notification;
import android.support.v4.media.session.MediaSessionCompat;

import core.ObjectPool;
import notification.NotificationStyle;

public final class MediaSessionStyle extends NotificationStyle {

    /**
     * The token for the media session.
     */
    public MediaSessionCompat.Token mediaSession;

    /**
     * The indices of the actions to show in compact mode.
     */
    public int[] actionsToShowInCompact;

    @Override
    public final void apply(ObjectPool builder) {
        // Builds a platform MediaStyle from the compact action indices and session token, then
        // attaches it to the wrapped Notification.Builder, which builder.builder must hold.
        Notification.MediaStyle style = MediaStyleHelper.fillMediaStyle(MediaStyleHelper.createMediaStyle(),
                actionsToShowInCompact, mediaSession);
        MediaStyleHelper.setMediaStyle((Notification.Builder) builder.builder, style);
    }
}
