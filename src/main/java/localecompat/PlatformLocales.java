/*
 * Holds one platform LocaleList, fixed at construction.
 */
package localecompat;

import android.os.LocaleList;

public final class PlatformLocales {
    public final LocaleList localeList;

    public PlatformLocales(LocaleList localeList) {
        this.localeList = localeList;
    }
}
