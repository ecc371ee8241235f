/*
 * Builds the codepoint trie recursively, one level per codepoint, and stores each emoji on the
 * node of its last codepoint.
 */
package emojimeta;

import android.util.SparseArray;

/**
 * A node of the codepoint trie: one child per next codepoint, and the emoji whose codepoints
 * end here.
 */
public final class EmojiNode {
    public final SparseArray<EmojiNode> children;
    public EmojiMetadata data;

    public EmojiNode(int defaultChildrenSize) {
        this.children = new SparseArray<>(defaultChildrenSize);
    }

    /** Puts data under its codepoints start..end, one level per codepoint. */
    public void put(EmojiMetadata data, int start, int end) {
        int codepoint = data.getCodepointAt(start);
        EmojiNode node = children.get(codepoint);
        if (node == null) {
            node = new EmojiNode(1);
            children.put(codepoint, node);
        }
        // end is inclusive: for codepoints 0..1 this makes two levels and sets data on the second,
        // replacing any emoji already stored there.
        if (end > start) {
            node.put(data, start + 1, end);
        } else {
            node.data = data;
        }
    }
}
