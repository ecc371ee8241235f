/*
 * Static state shared by every delegate: the registry of live delegates, whose iterator walks the
 * list by index, plus the locales requested before SDK 33 and a flag kept beside them.
 */
package compat;

import java.util.ArrayList;
import java.util.Iterator;

import arrays.IndexIterator;
import localecompat.LocaleListHolder;

public abstract class BaseDelegate {
    /**
     * WeakReferences to the live delegates; its iterator is an IndexIterator.
     */
    public static final ArrayList activeDelegates = new ArrayList() {
        @Override
        public final Iterator iterator() {
            final ArrayList list = this;
            // The size is read once, here, and each element is then fetched with get.
            return new IndexIterator(list.size()) {
                @Override
                public final Object elementAt(int index) {
                    return list.get(index);
                }
            };
        }
    };
    /**
     * The app locales asked for before SDK 33; null when none were.
     */
    public static LocaleListHolder requestedLocales;
    public static boolean localesSynced;
}
