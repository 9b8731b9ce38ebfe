/*
 * Reads and writes a double through the decoder and encoder under a primitive descriptor named
 * kotlin.Double, shared as one INSTANCE.
 */
package unnamed;

public final class DoubleSerializer implements ValueSerializer {
    public static final DoubleSerializer INSTANCE = new DoubleSerializer();
    public static final PrimitiveDescriptor descriptor = new PrimitiveDescriptor("kotlin.Double", PrimitiveKind.DOUBLE);

    @Override
    public final Object deserialize(ValueReader decoder) {
        return decoder.readDouble();
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(ValueWriter encoder, Object value) {
        // Any Number is accepted and converted by doubleValue; a value that is not a Number throws
        // ClassCastException.
        encoder.writeDouble(((Number) value).doubleValue());
    }
}
