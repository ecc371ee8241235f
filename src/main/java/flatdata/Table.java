/*
 * Locates the fields of a flatbuffer table through its vtable.
 */
package flatdata;

import java.nio.ByteBuffer;

/**
 * A flatbuffer table: the buffer and the table's position in it.
 */
public class Table {
    public ByteBuffer bb;
    public int pos;

    /**
     * The offset of a field from the table's position, read from the table's vtable, or 0 when
     * the field is absent. vtableOffset is the field's slot in the vtable: 4 for the first field,
     * 6 for the second.
     */
    public int offset(int vtableOffset) {
        // The table's first int is a signed offset back to its vtable.
        int vtable = pos - bb.getInt(pos);
        // The vtable's first short is its length, so a slot beyond it is an absent field.
        return vtableOffset < bb.getShort(vtable) ? bb.getShort(vtable + vtableOffset) : 0;
    }
}
