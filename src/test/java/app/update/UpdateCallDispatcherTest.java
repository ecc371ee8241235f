/*
 * Exercises UpdateCallDispatcher through three constructors that give its shared fields source,
 * store and delegate different roles. With an int it keeps a map of values it can close and a list
 * it snapshots. With a context and a platform ActionMode.Callback it wraps modes, menus and items
 * before passing them on. With a Typeface and a MetadataList it builds a codepoint trie and a char
 * array of item ids, fed here from flatbuffer bytes written by hand.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.StandaloneActionMode;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;
import emojimeta.EmojiNode;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import emojimeta.MetadataList;

/** UpdateCallDispatcher as a fragment store, an action-mode callback and an emoji metadata repository. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCallDispatcherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storeClosesCloseableValuesAndSnapshotsItsList() {
        UpdateCallDispatcher store = new UpdateCallDispatcher(2);
        // A one-element array lets the lambda set a flag the test reads later, since captured
        // locals must be effectively final.
        boolean[] closed = {false};
        ((HashMap) store.source).put("a", (Closeable) () -> closed[0] = true);
        ((HashMap) store.source).put("b", "not closeable");
        // Collecting values closes nothing; closeAll then closes the Closeable value and passes
        // over the plain string without failing.
        assertEquals(2, store.collectValues().size());
        assertFalse(closed[0]);
        store.closeAll();
        assertTrue(closed[0]);

        // An empty list gives back the shared Collections.emptyList() instance itself.
        assertSame(Collections.emptyList(), store.snapshot());
        ArrayList list = (ArrayList) store.delegate;
        list.add("f");
        List copy = store.snapshot();
        list.add("g");
        // The copy taken before "g" was added still holds only "f", so snapshot copies delegate
        // rather than exposing it.
        assertEquals(List.of("f"), copy);
    }

    @Test
    public void actionModeCallbackHandsWrappersToThePlatformCallback() {
        // AppCompat views such as ActionBarContextView need an AppCompat theme on the context
        // before they are built.
        app.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        List<Object> seen = new ArrayList<>();
        ActionMode.Callback platform = new ActionMode.Callback() {
            @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) { seen.add(mode); seen.add(menu); return true; }
            @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) { seen.add(mode); seen.add(item); return false; }
            @Override public void onDestroyActionMode(ActionMode mode) { }
        };
        UpdateCallDispatcher callback = new UpdateCallDispatcher(app, platform);
        ActionBarContextView view = new ActionBarContextView(app);
        StandaloneActionMode mode = new StandaloneActionMode(app, view, null, false);
        MenuBuilder menu = new MenuBuilder(app);
        MenuItem item = menu.add("Copy");

        ActionMode wrapper = callback.getOrCreateMenuWrapper(mode);
        // Wrappers are cached per mode: the same StandaloneActionMode gives the same wrapper, a
        // new one gets its own.
        assertSame(wrapper, callback.getOrCreateMenuWrapper(mode));
        assertNotSame(wrapper, callback.getOrCreateMenuWrapper(new StandaloneActionMode(app, view, null, false)));
        // Each platform call appends to seen, so after two creates and one click it holds wrapper,
        // menu, wrapper, menu, wrapper, item at indices 0 to 5; the callback's own return values
        // pass straight through.
        assertTrue(callback.createActionMenu(mode, menu));
        assertTrue(callback.createActionMenu(mode, menu));
        assertFalse(callback.onMenuItemClicked(mode, item));
        assertSame(wrapper, seen.get(0));
        // Both creates received the same menu wrapper for the same MenuBuilder, and it shows the
        // item added to the underlying menu.
        assertSame(seen.get(1), seen.get(3));
        assertEquals("Copy", ((Menu) seen.get(1)).getItem(0).getTitle());
        assertSame(wrapper, seen.get(4));
        assertEquals("Copy", ((MenuItem) seen.get(5)).getTitle());
    }

    @Test
    public void emojiRepositoryIndexesEachItemsCodepointsAndRejectsAnItemWithNone() {
        UpdateCallDispatcher repo = new UpdateCallDispatcher(Typeface.DEFAULT,
                metadata(new int[] {0xF0000, 0x1F1EB, 0x1F1F7}, new int[] {0x2764, 0x2764}));
        // source holds each item's id in UTF-16 in list order, the supplementary id taking two
        // chars, then a closing zero char.
        assertEquals(new String(Character.toChars(0xF0000)) + "\u2764\0", new String((char[]) repo.source));
        EmojiNode root = (EmojiNode) repo.store;
        // The node at the end of an item's codepoint path carries data whose index is the item's
        // position in the list.
        assertEquals(0, root.children.get(0x1F1EB).children.get(0x1F1F7).data.index);
        assertEquals(1, root.children.get(0x2764).data.index);
        // Only each item's first codepoint hangs off the root, so two items give two root
        // children.
        assertEquals(2, root.children.size());
        MetadataList noList = new MetadataList(); // its vtable ends before slot 6
        noList.bb = ByteBuffer.allocate(8).putShort(0, (short) 4).putInt(4, 4);
        noList.pos = 4;
        // The table at 4 points back to a vtable at 0 too short to hold the list slot; such
        // metadata yields an empty id array, not an error.
        assertEquals(0, ((char[]) new UpdateCallDispatcher(Typeface.DEFAULT, noList).source).length);

        // An item with an id but no codepoints is refused with this message.
        assertEquals("invalid metadata codepoint length", assertThrows(IllegalArgumentException.class,
                () -> new UpdateCallDispatcher(Typeface.DEFAULT, metadata(new int[] {0xF0001}))).getMessage());
    }

    /**
     * A little-endian flatbuffer MetadataList whose list (slot 6) holds one MetadataItem per array:
     * {id, codepoints...}, id in slot 4 and the codepoints vector in slot 16.
     */
    private static MetadataList metadata(int[]... items) {
        // Flatbuffer data is little-endian, so the order is set before any put.
        ByteBuffer bb = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort(0, (short) 8).putShort(2, (short) 8).putShort(6, (short) 4); // list vtable
        // The table's first int is the distance back to its vtable (8 - 8 = 0); the list field at
        // 12 holds 4, a forward offset to the vector at 16, whose first int is the item count.
        bb.putInt(8, 8).putInt(12, 4).putInt(16, items.length); // list table at 8, its vector at 16
        // Item data starts right after the vector's offset slots; for two items at = 28.
        int at = 20 + 4 * items.length;
        for (int i = 0; i < items.length; i++) {
            int[] item = items[i];
            // Each item's vtable declares 18 bytes of vtable and a 16-byte table, puts the id
            // (slot 4) at table offset 4 and the codepoints (slot 16) at offset 8, leaving the
            // slots between zero, meaning absent.
            bb.putShort(at, (short) 18).putShort(at + 2, (short) 16).putShort(at + 4, (short) 4).putShort(at + 16, (short) 8);
            int table = at + 20;
            // The table holds the back-offset to its vtable (20), the id, a forward offset 4 to
            // the vector at table + 12, and the vector length, the codepoint count.
            bb.putInt(table, table - at).putInt(table + 4, item[0]).putInt(table + 8, 4).putInt(table + 12, item.length - 1);
            for (int k = 1; k < item.length; k++) {
                bb.putInt(table + 12 + 4 * k, item[k]);
            }
            // Vector entry i stores its table's offset relative to the entry's own position.
            bb.putInt(20 + 4 * i, table - (20 + 4 * i));
            // The next item starts right after this item's vector: the length int plus item.length
            // - 1 codepoints.
            at = table + 12 + 4 * item.length;
        }
        MetadataList list = new MetadataList();
        list.bb = bb;
        list.pos = 8;
        return list;
    }
}
