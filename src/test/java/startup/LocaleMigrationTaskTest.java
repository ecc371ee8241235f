/*
 * Runs LocaleMigrationTask in two modes against the Robolectric application. Mode 0 does its work
 * on another thread, so the test polls for the profileInstalled marker file. Mode 2 applies
 * locales stored in LocaleStorage.FILE through LocaleManager, enables the metadata holder
 * component and sets BaseDelegate.localesSynced, but keeps a locale the system already holds.
 */
package startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.LocaleManager;
import android.content.ComponentName;
import android.os.LocaleList;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import compat.BaseDelegate;
import compat.DelegateImpl;
import storage.LocaleStorage;

@RunWith(RobolectricTestRunner.class)
public class LocaleMigrationTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void modeZeroWritesTheProfileOnAWorker() throws Exception {
        File marker = new File(app.getFilesDir(), "profileInstalled");
        new LocaleMigrationTask(app, 0).run();
        // Up to 50 polls of 100 ms give the worker about five seconds to write the marker before
        // the assertion fails.
        for (int i = 0; i < 50 && !marker.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(marker.exists());
    }

    @Test
    public void modeTwoPushesStoredLocalesOnlyWhenTheSystemHasNone() throws Exception {
        try (FileOutputStream out = app.openFileOutput(LocaleStorage.FILE, 0)) {
            out.write("<locales application_locales=\"fr-FR\"/>".getBytes("UTF-8"));
        }
        DelegateImpl delegate = new DelegateImpl();
        delegate.context = app;
        // activeDelegates is static and shared across tests, which is why it is cleared at the
        // end.
        BaseDelegate.activeDelegates.add(new WeakReference<>(delegate));
        LocaleManager manager = app.getSystemService(LocaleManager.class);
        ComponentName marker = new ComponentName(app, "androidx.appcompat.app.AppLocalesMetadataHolderService");

        new LocaleMigrationTask(app, 2).run();
        assertEquals(LocaleList.forLanguageTags("fr-FR"), manager.getApplicationLocales());
        // 1 is PackageManager.COMPONENT_ENABLED_STATE_ENABLED.
        assertEquals(1, app.getPackageManager().getComponentEnabledSetting(marker));
        assertTrue(BaseDelegate.localesSynced);

        // Returns the component to its default state with DONT_KILL_APP and sets "de" as the
        // system locale, so the second run finds locales present and must leave "de" untouched.
        app.getPackageManager().setComponentEnabledSetting(marker, 0, 1);
        manager.setApplicationLocales(LocaleList.forLanguageTags("de"));
        new LocaleMigrationTask(app, 2).run();
        assertEquals(LocaleList.forLanguageTags("de"), manager.getApplicationLocales());
        BaseDelegate.activeDelegates.clear();
    }
}
