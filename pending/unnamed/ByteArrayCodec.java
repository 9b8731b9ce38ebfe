package unnamed;

public final class ByteArrayCodec extends ArrayCodecBase {
    public static final ByteArrayCodec INSTANCE = new ByteArrayCodec(ByteElementCodec.INSTANCE);

    public ByteArrayCodec(ValueCodec elementCodec) {
        super(elementCodec);
    }

    @Override
    public final int sizeOf(Object collection) {
        ByteArrayValue collection2 = (ByteArrayValue) collection;
        return collection2.bytes.length;
    }

    @Override
    public final void readElement(StructureReader decoder, int i, Object obj) {
        ByteArrayBuilder builder = (ByteArrayBuilder) obj;
        builder.getClass();
        byte readByte = decoder.elementReader(descriptor, i).readByte();
        // Room is ensured before the write at position. Position then moves on by one.
        BuilderChecks.ensureRoom(builder);
        byte[] reserve = builder.buffer;
        int i2 = builder.position;
        builder.position = i2 + 1;
        reserve[i2] = readByte;
    }

    @Override
    public final Object toBuilder(Object obj) {
        byte[] storage = ((ByteArrayValue) obj).bytes;
        ByteArrayBuilder builder = new ByteArrayBuilder();
        builder.buffer = storage;
        // Uses the value's own array as the buffer, with position at its end, so decoded bytes are
        // appended after the existing ones.
        builder.position = storage.length;
        builder.ensureCapacity(10);
        return builder;
    }

    @Override
    public final Object newEmpty() {
        byte[] storage = new byte[0];
        return new ByteArrayValue(storage);
    }

    @Override
    public final void writeElements(StructureWriter encoder, Object obj, int i) {
        byte[] collection = ((ByteArrayValue) obj).bytes;
        encoder.getClass();
        int i2 = 0;
        // Writes only the first i bytes. An i larger than the array length throws when indexing.
        while (i2 < i) {
            encoder.elementWriter(descriptor, i2).writeByte(collection[i2]);
            i2++;
        }
    }
}
