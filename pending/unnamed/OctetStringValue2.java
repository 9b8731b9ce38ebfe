/*
 * An ASN.1 primitive whose content bytes are written under universal tag 4, the octet string tag,
 * and which is already in canonical and basic form.
 */
package unnamed;

public final class OctetStringValue2 extends Asn1Primitive {
    @Override
    public final void writeTo(Asn1OutputStream asn1OutputStream, boolean z) {
        asn1OutputStream.writeTaggedPrimitive(4, this.contents, z);
    }

    @Override
    public final int encodedSize() {
        int length = this.contents.length;
        // Size is one tag byte, the length prefix and the contents, so 10 bytes give 1 + 1 + 10 =
        // 12 when the prefix takes one byte.
        return VarintUtil.varintSize(length) + 1 + length;
    }

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public final Asn1Object toCanonicalForm() {
        return this;
    }

    @Override
    public final Asn1Object toBasicForm() {
        return this;
    }

    public OctetStringValue2(byte[] bArr) {
        super(bArr);
    }
}
