/*
 * Signature value holding two byte arrays, r and s. It is read from and written to an ASN.1
 * sequence made of a version integer followed by two octet strings, and both arrays are copied on
 * the way in.
 */
package unnamed;

public final class EcdsaSignature extends ObjectHolder {
    public final byte[] r;
    public final byte[] s;

    public EcdsaSignature(Asn1Sequence aSN1Sequence) {
        // Element 0 must be the integer 0. Any other version is rejected with an illegal-argument
        // error before r or s is read.
        if (Asn1Integer.getInstance(aSN1Sequence.getObjectAt(0)).hasValue(0)) {
            this.r = IdValidator.cloneBytes(OctetString.getInstance(aSN1Sequence.getObjectAt(1)).octets);
            this.s = IdValidator.cloneBytes(OctetString.getInstance(aSN1Sequence.getObjectAt(2)).octets);
            return;
        }
        ExceptionThrowers.throwIllegalArgumentMessage("unknown version of sequence");
        throw null;
    }

    @Override
    public final Asn1Object toASN1Object() {
        EncodableVector aSN1EncodableVector = new EncodableVector();
        // Written in the same order the sequence constructor reads (version 0, then r, then s), so
        // the output parses back into an equal pair.
        aSN1EncodableVector.add(new Asn1Integer(0L));
        aSN1EncodableVector.add(new OctetStringValue2(this.r));
        aSN1EncodableVector.add(new OctetStringValue2(this.s));
        DerSequence dERSequence = new DerSequence(aSN1EncodableVector, 0);
        dERSequence.contentsLength = -1;
        return dERSequence;
    }

    public EcdsaSignature(byte[] arrby, byte[] arrby2) {
        this.r = IdValidator.cloneBytes(arrby);
        this.s = IdValidator.cloneBytes(arrby2);
    }
}
