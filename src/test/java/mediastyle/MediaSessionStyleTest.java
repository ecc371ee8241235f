/*
 * Checks that MediaSessionStyle, applied to the Notification.Builder kept in an ObjectPool's
 * builder field, writes the compact action indices and the session's platform token into the built
 * notification's extras.
 */
package mediastyle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.support.v4.media.session.MediaSessionCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.ObjectPool;

@RunWith(RobolectricTestRunner.class)
public class MediaSessionStyleTest {
    @Test
    public void appliesAPlatformMediaStyleWithCompactActionsAndToken() {
        Application app = RuntimeEnvironment.getApplication();
        MediaSessionCompat session = new MediaSessionCompat(app, "test");
        MediaSessionStyle style = new MediaSessionStyle();
        style.actionsToShowInCompact = new int[] {0, 2};
        style.mediaSession = session.getSessionToken();
        // All three constructor arguments are null; the test fills in and reads back only the
        // builder field.
        ObjectPool builder = new ObjectPool(null, null, null);
        builder.builder = new Notification.Builder(app, "media").setSmallIcon(android.R.drawable.ic_media_play);
        style.apply(builder);
        Notification notification = ((Notification.Builder) builder.builder).build();
        assertArrayEquals(new int[] {0, 2}, notification.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));
        // The extra holds the framework MediaSession.Token, so the compat token is unwrapped with
        // getToken() before comparing.
        assertEquals(session.getSessionToken().getToken(), notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        // Released so the session does not outlive the test.
        session.release();
    }
}
