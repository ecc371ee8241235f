/*
 * Reads one emoji's codepoints straight from the flatbuffer on every call, with nothing cached:
 * getMetadataItem walks from the repo's MetadataList to the index-th item table, and the two
 * getters follow that item's slot-16 field to its int vector.
 */
package emojimeta;

import app.update.UpdateCallDispatcher;
import flatdata.Table;

/**
 * One emoji of a metadata repo: the index-th item of the repo's metadata list.
 */
public final class EmojiMetadata {
    public final UpdateCallDispatcher repo;
    public final int index;

    public EmojiMetadata(UpdateCallDispatcher repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    /** The codepoint at i of this item's codepoints (slot 16). */
    public int getCodepointAt(int i) {
        Table item = getMetadataItem();
        // Each codepoint is a 4-byte int, so i=2 reads 8 bytes past the vector start; i must stay
        // below getCodepointsLength.
        return item.bb.getInt(vector(item, item.offset(16)) + i * 4);
    }

    /** The number of this item's codepoints, 0 when the field is absent. */
    public int getCodepointsLength() {
        Table item = getMetadataItem();
        int o = item.offset(16);
        return o != 0 ? item.bb.getInt(vector(item, o) - 4) : 0;
    }

    /** The item, read from the vector of item offsets in slot 6 of the repo's list. */
    public Table getMetadataItem() {
        MetadataList list = (MetadataList) repo.delegate;
        int element = vector(list, list.offset(6)) + index * 4;
        Table item = new Table();
        item.bb = list.bb;
        // Each vector element stores an offset relative to itself, so adding it to the element's
        // position gives the item table's position.
        item.pos = element + list.bb.getInt(element);
        return item;
    }

    // Start of the elements of the vector that the field at offset o points to; its length is
    // the int just before.
    private static int vector(Table table, int o) {
        int field = o + table.pos;
        return field + table.bb.getInt(field) + 4;
    }
}
