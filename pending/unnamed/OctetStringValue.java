/*
 * ASN.1 primitive scalar holding raw bytes. Its string form is hex from HexCodec. Equality
 * compares byte content, and encoding writes the bytes as a primitive with tag 25. encodedLength
 * adds one tag byte and the size of the varint length to the content length.
 */
package unnamed;

import java.util.Arrays;

public final class OctetStringValue extends Asn1Object implements Asn1Scalar {
    public final byte[] bytes;

    public OctetStringValue(byte[] strictData) {
        this.bytes = IdValidator.copyOf(strictData);
    }

    @Override
    public final String getString() {
        return HexCodec.asString(this.bytes);
    }

    @Override
    public final int hashCode() {
        return IdValidator.hash(this.bytes);
    }

    @Override
    public final boolean isEqual(Asn1Object asn1Object) {
        if (!(asn1Object instanceof OctetStringValue)) {
            return false;
        }
        OctetStringValue that = (OctetStringValue) asn1Object;
        return Arrays.equals(this.bytes, that.bytes);
    }

    @Override
    public final boolean isConstructed() {
        // The value is always encoded as a primitive and never as a constructed form.
        return false;
    }

    @Override
    public final void encode(Asn1OutputStream asn1OutputStream, boolean z) {
        // The flag z is passed unchanged to the output stream.
        asn1OutputStream.writeTaggedPrimitive(25, this.bytes, z);
    }

    @Override
    public final int encodedLength() {
        byte[] bArr = this.bytes;
        // If varintSize(10) is 1, a 10-byte value needs 1 + 1 + 10 = 12 bytes.
        return VarintUtil.varintSize(bArr.length) + 1 + bArr.length;
    }
}
