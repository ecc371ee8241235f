/*
 * Unit tests for small library pieces: the pool factory and release guard, HeaderBuilder in its
 * header, factory-registry and type-conversion modes, and CachedViewModel clearing. They also
 * cover PatternHolder and the copying done by MutableExtras. Each test builds its objects directly
 * and checks their fields.
 */
package app.pool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.Closeable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.PatternSyntaxException;

import org.junit.Test;

import app.update.HeaderBuilder;
import core.ObjectPool;
import extras.Extras;
import extras.MutableExtras;
import loaders.ContentLoader;
import regex.PatternHolder;
import viewmodel.CachedViewModel;

/** Pools, header and registry lookups, the loader view model, pattern holder and extras. */
public class LibraryFragmentsTest {
    @Test
    public void poolFactoryAndGuard() {
        Producer producer = Object::new;
        ObjectPool pool = PoolFactory.create(4, producer);
        assertSame(producer, pool.producer);
        // The pool's backing array is created with the capacity passed in.
        assertEquals(4, pool.storage.pool.length);
        ReleasableGuard guard = new ReleasableGuard();
        guard.checkNotReleased();
        guard.released = true;
        // Once released is set, every check throws IllegalStateException.
        assertThrows(IllegalStateException.class, guard::checkNotReleased);
    }

    @Test
    public void headerBuilderTrimsAndRemovesIgnoringCase() {
        // The mode argument decides which of HeaderBuilder's uses these calls exercise, with 0
        // being headers.
        HeaderBuilder headers = new HeaderBuilder(0);
        headers.addHeader("Accept", "  text/plain ");
        headers.addHeader("X-A", "1");
        headers.addHeader("accept", "*/*");
        // Removal ignores case and drops every matching name, so both Accept entries go and only
        // the X-A pair is left in the flat name-value array.
        headers.removeHeader("ACCEPT");
        assertArrayEquals(new String[] {"X-A", "1"}, headers.build().namesAndValues);
    }

    @Test
    public void registryLookups() {
        ContentLoader.Factory charSequences = new ContentLoader.Factory() {};
        HeaderBuilder loaders = new HeaderBuilder(1);
        loaders.entries.add(entry(Integer.class, new ContentLoader.Factory() {}));
        loaders.entries.add(entry(CharSequence.class, charSequences));
        loaders.entries.add(entry(String.class, new ContentLoader.Factory() {}));
        // The lookup returns the first entry whose type accepts String, here CharSequence, not the
        // later exact String entry.
        assertSame(charSequences, loaders.findFactory(String.class));
        assertNull(loaders.findFactory(Long.class));

        HeaderBuilder conversions = new HeaderBuilder(2);
        conversions.entries.add(pair(String.class, StringBuilder.class));
        conversions.entries.add(pair(CharSequence.class, StringBuilder.class));
        conversions.entries.add(pair(String.class, Integer.class));
        // Only targets assignable to Appendable are kept, and StringBuilder appears once even
        // though two entries yield it.
        assertEquals(Collections.singletonList(StringBuilder.class), conversions.findAssignableTypes(String.class, Appendable.class));
        // Since String is itself Serializable, the result holds just the requested type.
        assertEquals(Collections.singletonList(Serializable.class), conversions.findAssignableTypes(String.class, Serializable.class));
    }

    private static registry.Entry entry(Class<?> type, ContentLoader.Factory factory) {
        registry.Entry entry = new registry.Entry();
        entry.type = type;
        entry.factory = factory;
        return entry;
    }

    private static conversions.Pair pair(Class<?> from, Class<?> to) {
        conversions.Pair pair = new conversions.Pair();
        pair.from = from;
        pair.to = to;
        return pair;
    }

    @Test
    public void cachedViewModelClearsItsStore() {
        CachedViewModel model = new CachedViewModel();
        model.map.values = new Object[] {"a", "b", "c"};
        model.map.size = 2;
        // Clearing nulls only the first size slots and sets size to 0, so "c", beyond the old
        // size, stays.
        model.onCleared();
        assertEquals(0, model.map.size);
        assertArrayEquals(new Object[] {null, null, "c"}, model.map.values);
    }

    @Test
    public void patternHolderAndExtras() {
        assertEquals("a+b", new PatternHolder("a+b").toString());
        assertThrows(PatternSyntaxException.class, () -> new PatternHolder("(a"));
        // Without a pattern, toString gives the text "null".
        assertEquals("null", new PatternHolder().toString());
        Extras initial = new Extras() {};
        initial.map.put("k", 1);
        MutableExtras copy = new MutableExtras(initial);
        // MutableExtras copied the map when it was built, so later changes to the source do not
        // reach it.
        initial.map.put("later", 2);
        assertEquals(Collections.singletonMap("k", 1), copy.map);
    }
}
