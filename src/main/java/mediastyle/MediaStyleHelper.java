/*
 * Builds a platform MediaStyle, fills in its compact-view actions and session token, and attaches
 * it to a Notification.Builder; callers run create, then fill, then set, since each step needs the
 * style from the one before.
 */
package mediastyle;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

public final class MediaStyleHelper {
    public static Notification.MediaStyle createMediaStyle() {
        return new Notification.MediaStyle();
    }

    /**
     * Null compact indices or a null token leave that part unset.
     */
    public static Notification.MediaStyle fillMediaStyle(Notification.MediaStyle style, int[] actionsToShowInCompact, MediaSessionCompat.Token token) {
        if (actionsToShowInCompact != null) {
            style.setShowActionsInCompactView(actionsToShowInCompact);
        }
        if (token != null) {
            // The compat token's getToken result is cast to the framework MediaSession.Token that
            // setMediaSession takes.
            style.setMediaSession((MediaSession.Token) token.getToken());
        }
        return style;
    }

    public static void setMediaStyle(Notification.Builder builder, Notification.MediaStyle style) {
        builder.setStyle(style);
    }
}
