/*
 * Converts an id and two long values to and from a byte array in one of two fixed layouts, chosen
 * once by wide. encode and decode each return the bytes used, and size reports that same count in
 * advance. decode overwrites the public fields in place.
 */
package unnamed;

public final class RecordCodec implements FieldCodec, BinaryStruct {
    public int id;
    public long firstValue;
    public long secondValue;
    public final boolean wide;

    public RecordCodec(boolean wide) {
        this.wide = wide;
    }

    @Override
    public final int encode(int offset, byte[] buffer) {
        int id = this.id;
        if (wide) {
            // wide layout: 2-byte id, 2 bytes padding, then each value as two 4-byte halves
            ByteCodec.writeInt2(offset, id, buffer);
            ByteCodec.writeInt4(offset + 4, firstValue >> 32, buffer);
            ByteCodec.writeInt4(offset + 8, firstValue, buffer);
            ByteCodec.writeInt4(offset + 12, secondValue >> 32, buffer);
            ByteCodec.writeInt4(offset + 16, secondValue, buffer);
            return 20;
        }
        ByteCodec.writeInt2(offset, id, buffer);
        // The narrow layout stores each value in 4 bytes at offsets 2 and 6, for 10 bytes in all.
        ByteCodec.writeInt4(offset + 2, firstValue, buffer);
        ByteCodec.writeInt4(offset + 6, secondValue, buffer);
        return 10;
    }

    @Override
    public final int decode(byte[] buffer, int offset, int length) {
        if (wide) {
            id = ByteCodec.readInt2(offset, buffer);
            // The low half is masked so a negative int does not sign-extend over the high 32 bits;
            // for example, a low half of -1 would otherwise set all 64 bits.
            firstValue = (long) ByteCodec.readInt4(offset + 4, buffer) << 32 | (ByteCodec.readInt4(offset + 8, buffer) & 0xFFFFFFFFL);
            int high = ByteCodec.readInt4(offset + 12, buffer);
            secondValue = (ByteCodec.readInt4(offset + 16, buffer) & 0xFFFFFFFFL) | (long) high << 32;
            return 20;
        }
        id = ByteCodec.readInt2(offset, buffer);
        // In the narrow layout each value comes back from a single 4-byte field.
        firstValue = ByteCodec.readInt4(offset + 2, buffer);
        secondValue = ByteCodec.readInt4(offset + 6, buffer);
        return 10;
    }

    @Override
    public final int size() {
        if (wide) {
            // 20 is 2 id bytes, 2 padding bytes and four 4-byte halves; 10 is a 2-byte id plus two
            // 4-byte fields.
            return 20;
        }
        return 10;
    }
}
