/*
 * Reads and sets the per-app locales through the SDK 33 LocaleManager, which arrives as Object so
 * callers need not name that class.
 */
package compat;

import android.app.LocaleManager;
import android.os.LocaleList;

/**
 * SDK 33 calls on a LocaleManager passed as Object.
 */
public final class LocaleManagerCalls {
    public static LocaleList getLocales(Object localeManager) {
        return ((LocaleManager) localeManager).getApplicationLocales();
    }

    public static void setLocales(Object localeManager, LocaleList locales) {
        ((LocaleManager) localeManager).setApplicationLocales(locales);
    }
}
