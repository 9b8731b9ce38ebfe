/*
 * Wraps a byte array as a primitive ASN.1 scalar. Its string form and toString both give the hex
 * encoding, and equality compares array contents. Encoding writes the bytes as a primitive under
 * tag 18.
 */
package unnamed;

import java.util.Arrays;

public final class BytesValue extends Asn1Object implements Asn1Scalar {
    /**
     * The constructor stores the caller's array as passed, so later changes to it show up in
     * equality, hashing and encoding.
     */
    public final byte[] bytes;

    public BytesValue(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public final String getString() {
        return HexCodec.encode(bytes);
    }

    @Override
    public final int hashCode() {
        return ByteArrays.hash(bytes);
    }

    @Override
    public final boolean isEqualTo(Asn1Object other) {
        if (!(other instanceof BytesValue)) {
            return false;
        }
        BytesValue that = (BytesValue) other;
        return Arrays.equals(bytes, that.bytes);
    }

    @Override
    public final void encodeTo(Asn1OutputStream out, boolean withTag) {
        out.writeTaggedPrimitive(18, bytes, withTag);
    }

    @Override
    public final int encodedLength() {
        byte[] data = this.bytes;
        // The length is the varint size of the content length, plus one tag byte, plus the content
        // bytes.
        return VarintUtil.varintSize(data.length) + 1 + data.length;
    }

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public final String toString() {
        return HexCodec.encode(bytes);
    }
}
