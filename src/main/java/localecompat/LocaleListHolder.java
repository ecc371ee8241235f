/*
 * Wraps platform locales in one more layer; EMPTY is a single shared instance built from the
 * platform's empty list.
 */
package localecompat;

import android.os.LocaleList;

public final class LocaleListHolder {
    public static final LocaleListHolder EMPTY = new LocaleListHolder(new PlatformLocales(LocaleList.getEmptyLocaleList()));
    public final PlatformLocales impl;

    public LocaleListHolder(PlatformLocales impl) {
        this.impl = impl;
    }
}
