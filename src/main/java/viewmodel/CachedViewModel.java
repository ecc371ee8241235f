package viewmodel;

import androidx.lifecycle.G_2;

import arrays.SparseStore;
import callbacks.SharedCallback;

public final class CachedViewModel extends G_2 {
    public static final SharedCallback factory = new SharedCallback(3);
    public final SparseStore map = new SparseStore();

    @Override
    public final void a() {
        SparseStore store;
        store = this.map;
        int count = store.size;
        // Clearing hook: a non-empty store throws ClassCastException here, before any slot is
        // nulled or size reset.
        if (count > 0) {
            // Any stored entry fails the cast to its expected type.
            store.values[0].getClass();
            throw new ClassCastException();
        }
        Object[] values = store.values;
        for (int i = 0; i < count; i++) {
            values[i] = null;
        }
        store.size = 0;
    }
}
