/*
 * Extends the base binary structure with three integers that are copied from the builder when the
 * header is constructed. toBytes takes the bytes the base class produces and writes entryCount,
 * dataOffset and dataLength into them at offsets 16, 20 and 24.
 */
package unnamed;

public final class ExtendedHeader extends BinaryStruct {
    public final int entryCount;
    public final int dataOffset;
    public final int dataLength;

    public ExtendedHeader(HeaderBuilder headerBuilder) {
        super(headerBuilder);
        entryCount = headerBuilder.entryCount;
        dataOffset = headerBuilder.dataOffset;
        dataLength = headerBuilder.dataLength;
    }

    @Override
    public final byte[] toBytes() {
        byte[] bytes = super.toBytes();
        ChannelReadHelper.putInt(bytes,
                                 entryCount,
                                 16);
        ChannelReadHelper.putInt(bytes,
                                 dataOffset,
                                 20);
        ChannelReadHelper.putInt(bytes,
                                 dataLength,
                                 24);
        return bytes;
    }
}
