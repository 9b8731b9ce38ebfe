/*
 * Holds a four-element ASN.1 sequence of version, major, minor and extension set, decoded by
 * position and re-encoded in the same order. Records are built either by parsing an existing
 * sequence or from explicit values with version 0.
 */
package unnamed;

public final class VersionedRecord extends ObjectHolder {

    public final AsnInteger version;

    public final int major;

    public final int minor;

    public final ExtensionSet extension;

    /**
     * Expects at least four elements in fixed order; element 0 stays an AsnInteger, while elements
     * 1 and 2 become plain ints.
     */
    public VersionedRecord(AsnSequence asn1Sequence) {
        this.version = AsnInteger.getInstance(asn1Sequence.getObjectAt(0));
        this.major = AsnInteger.getInstance(asn1Sequence.getObjectAt(1)).intValue();
        this.minor = AsnInteger.getInstance(asn1Sequence.getObjectAt(2)).intValue();
        this.extension = ExtensionSet.getInstance(asn1Sequence.getObjectAt(3));
    }

    /**
     * An existing VersionedRecord is returned unchanged, any other non-null object is parsed as a
     * sequence, and null yields null.
     */
    public static VersionedRecord getInstance(Object obj) {
        if (obj instanceof VersionedRecord) {
            return (VersionedRecord) obj;
        }
        if (obj != null) {
            return new VersionedRecord(AsnSequence.getInstance(obj));
        }
        return null;
    }

    public VersionedRecord(int major, int minor, ExtensionSet extension) {
        this.version = new AsnInteger(0L);
        this.major = major;
        this.minor = minor;
        this.extension = extension;
    }

    @Override
    public final Asn1Object toASN1Primitive() {
        AsnEncodableVector vector = new AsnEncodableVector();
        vector.add(this.version);
        // Major and minor are wrapped back into AsnInteger so the encoded order matches what the
        // parsing constructor reads.
        vector.add(new AsnInteger(this.major));
        vector.add(new AsnInteger(this.minor));
        vector.add(this.extension);
        EncodedSequence sequence = new EncodedSequence(vector, 0);
        sequence.cachedLength = -1;
        return sequence;
    }
}
