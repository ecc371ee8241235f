package androidx.emoji2.text;

import android.util.SparseArray;

/**
 * A node of the codepoint trie: one child per next codepoint, and the emoji whose codepoints
 * end here.
 */
public final class v_2 {
    public final SparseArray<v_2> children;
    public y_2 data;

    public v_2(int defaultChildrenSize) {
        this.children = new SparseArray<>(defaultChildrenSize);
    }

    /** Puts data under its codepoints start..end, one level per codepoint. */
    public void a(y_2 data, int start, int end) {
        int codepoint = data.a(start);
        v_2 node = children.get(codepoint);
        if (node == null) {
            node = new v_2(1);
            children.put(codepoint, node);
        }
        if (end > start) {
            node.a(data, start + 1, end);
        } else {
            node.data = data;
        }
    }
}
