/*
 * Encodes and decodes short arrays on top of an array codec base class. For decoding, toBuilder
 * wraps an existing array in a growable buffer, and readElement appends each decoded value to that
 * buffer. For encoding, serialize writes the first n values by index.
 */
package unnamed;

public final class ShortArrayCodec extends ArrayCodec {
    public static final ShortArrayCodec INSTANCE;

    static {
        INSTANCE = new ShortArrayCodec(ShortSerializer.INSTANCE);
    }

    @Override
    public final int sizeOf(final Object o) {
        final short[] values = (short[])o;
        // This call throws NullPointerException on a null argument before the length is read.
        values.getClass();
        return values.length;
    }

    @Override
    public final void readElement(final Decoder decoder, final int n, final Object o) {
        final ShortArrayBuffer shortArrayBuffer = (ShortArrayBuffer)o;
        shortArrayBuffer.getClass();
        final short decodeShortElement = decoder.decodeShortElement(this.descriptor, n);
        // Capacity for one more value is requested before writing at index size.
        shortArrayBuffer.ensureCapacity(shortArrayBuffer.size + 1);
        // The index n does not place the value, which is appended at size in decode order.
        shortArrayBuffer.buffer[shortArrayBuffer.size++] = decodeShortElement;
    }

    @Override
    public final Object toBuilder(final Object o) {
        final short[] values = (short[])o;
        values.getClass();
        final ShortArrayBuffer shortArrayBuffer = new ShortArrayBuffer();
        // The buffer uses the passed array as its storage, with size set to its full length, so
        // appends follow the existing values.
        shortArrayBuffer.buffer = values;
        shortArrayBuffer.size = values.length;
        shortArrayBuffer.ensureCapacity(10);
        return shortArrayBuffer;
    }

    @Override
    public final Object emptyArray() {
        return new short[0];
    }

    @Override
    public final void serialize(final Encoder encoder, final Object o, final int n) {
        final short[] values = (short[])o;
        encoder.getClass();
        values.getClass();
        // Only the first n values are written; an n above the array length throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < n; ++i) {
            encoder.encodeShortElement(this.descriptor, i, values[i]);
        }
    }

    public ShortArrayCodec(final Serializer serializer) {
        super(serializer);
    }
}
