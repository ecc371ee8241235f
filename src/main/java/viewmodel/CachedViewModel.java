/*
 * ViewModel holding a SparseStore that it empties when cleared.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;

import arrays.SparseStore;
import callbacks.SharedCallback;

public final class CachedViewModel extends ViewModel {
    public static final SharedCallback factory = new SharedCallback(3);
    public final SparseStore map = new SparseStore();

    @Override
    public final void onCleared() {
        SparseStore store;
        store = this.map;
        int count = store.size;
        Object[] values = store.values;
        // Nulling each used slot releases the stored values before size resets to 0; slots at or
        // beyond the old size are left as they are.
        for (int i = 0; i < count; i++) {
            values[i] = null;
        }
        store.size = 0;
    }
}
