/*
 * Serializer for Short values. Its descriptor is a primitive descriptor named kotlin.Short of kind
 * SHORT; it reads with readShort and writes with writeShort.
 */
package unnamed;

public final class aj2 implements ValueSerializer {
    public static final aj2 a = new aj2();
    public static final PrimitiveDescriptor b = new PrimitiveDescriptor("kotlin.Short", ValueKind.SHORT);

    @Override
    public final TypeDescriptor getDescriptor() {
        return b;
    }

    @Override
    public final Object deserialize(ValueReader valueReader) {
        valueReader.getClass();
        return Short.valueOf(valueReader.readShort());
    }

    @Override
    public final void serialize(ValueWriter valueWriter, Object obj) {
        // Any Number is accepted and narrowed by shortValue, which keeps the low 16 bits, so 70000
        // is written as 4464.
        valueWriter.writeShort(((Number) obj).shortValue());
    }
}
