package unnamed;

/**
 * Source of decoded values: one read method per primitive type, plus strings, nested structures
 * and a null check.
 */
public interface ValueReader {
    short readShort();

    float readFloat();

    double readDouble();

    StructureReader getCodec(TypeDescriptor descriptor);

    Object readObject(ValueCodec codec);

    boolean readBoolean();

    char readChar();

    int readInt();

    ValueReader withOptions(TypeDescriptor descriptor);

    String readString();

    int readTag(TypeDescriptor descriptor);

    long readLong();

    boolean isNull();

    byte readByte();
}
