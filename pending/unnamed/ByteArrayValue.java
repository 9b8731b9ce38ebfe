/*
 * Holds raw bytes as a value. Equality compares contents, the hash comes from the bytes, toString
 * gives hex, and the value encodes as a primitive under tag 23.
 */
package unnamed;

import java.util.Arrays;

public final class ByteArrayValue extends Asn1Object {
    public byte[] bytes;

    @Override
    public final int hashCode() {
        return ByteArrays.hashBytes(this.bytes);
    }

    @Override
    public final boolean isText() {
        return false;
    }

    @Override
    public final boolean equalsValue(Asn1Object asn1Object) {
        return (asn1Object instanceof ByteArrayValue) &&
                Arrays.equals(this.bytes, ((ByteArrayValue) asn1Object).bytes);
    }

    @Override
    public final void writeTo(Asn1Writer asn1Writer, boolean withTag) {
        asn1Writer.writeTaggedPrimitive(23, this.bytes, withTag);
    }

    @Override
    public final int encodedSize() {
        int length = this.bytes.length;
        // Sum of one tag byte, the varint size of the length and the bytes themselves.
        return VarintUtil.varintSize(length) + 1 + length;
    }

    @Override
    public final String toString() {
        return HexCodec.encode(this.bytes);
    }
}
