/*
 * Represents an ASN.1 APPLICATION-class tagged value, held as a tag number, a constructed flag and
 * a content byte array. Objects are built either from raw content or from a vector whose elements
 * are DER-encoded one after another into that content. encodeMode chooses how encode writes the
 * value: through the tagged-bytes writer, or as a hand-built indefinite-length form. The
 * four-argument constructor sets this mode, and so can any code, since the field is public.
 * Equality and hashing use the tag, the flag and the content only.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class DerApplicationSpecific extends Asn1Object {
    public final boolean constructed;
    public final int tagNumber;
    public final byte[] content;
    /**
     * Mode 0 selects the indefinite-length branch of encode; every other value, including the 1
     * each constructor starts with, goes through writeTaggedBytes. The field is not final, so the
     * four-argument constructor can overwrite it after delegating.
     */
    public int encodeMode;

    /**
     * Concatenates the DER encoding of each element, in vector order, into one content array and
     * yields a constructed object with tag number 0. An empty vector gives empty content. Each
     * element must be an ObjectHolder, or the cast fails.
     */
    public DerApplicationSpecific(EncodableVector aSN1EncodableVector) throws IOException {
        this.encodeMode = 1;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int n = 0;
        while (n != aSN1EncodableVector.count) {
            try {
                byteArrayOutputStream.write(((ObjectHolder) aSN1EncodableVector.get(n)).getEncoded("DER"));
                ++n;
            } catch (IOException e) {
                // A failed element encoding is handed to throwWithCause with a malformed-object
                // message, and the throw after it makes sure the constructor never completes
                // normally.
                ExceptionThrowers.throwWithCause("malformed object: ", e);
                throw null;
            }
        }
        this.constructed = true;
        this.tagNumber = 0;
        this.content = IdValidator.cloneBytes(byteArrayOutputStream.toByteArray());
    }

    @Override
    public final int hashCode() {
        boolean bl = this.constructed;
        // For example, tag 3 with constructed set gives 3 ^ 1 = 2, which is then XORed with the
        // content hash. encodeMode is left out, so objects that differ only in mode hash alike,
        // matching asn1Equals.
        return this.tagNumber ^ (bl ? 1 : 0) ^ IdValidator.hashBytes(this.content);
    }

    @Override
    public final boolean asn1Equals(Asn1Object aSN1Primitive) {
        // Compares the class, the constructed flag, the tag number and the content bytes;
        // encodeMode is not compared.
        if (!(aSN1Primitive instanceof DerApplicationSpecific)) {
            return false;
        }
        DerApplicationSpecific aSN1ApplicationSpecific = (DerApplicationSpecific) aSN1Primitive;
        if (this.constructed == aSN1ApplicationSpecific.constructed) {
            if (this.tagNumber == aSN1ApplicationSpecific.tagNumber) {
                return Arrays.equals(this.content, aSN1ApplicationSpecific.content);
            }
        }
        return false;
    }

    @Override
    public final void encode(Asn1OutputStream aSN1OutputStream, boolean bl) {
        int n;
        int n2 = this.encodeMode;
        byte[] arrby = this.content;
        int n3 = this.tagNumber;
        boolean bl2 = this.constructed;
        switch (n2) {
            default: {
                // 0x40 marks the APPLICATION class in the identifier octet; 0x60 adds the
                // constructed bit 0x20.
                int n4 = 64;
                if (bl2) {
                    n4 = 96;
                }
                aSN1OutputStream.writeTaggedBytes(arrby, n4, n3, bl);
                return;
            }
            case 1: {
                int n5 = 64;
                if (bl2) {
                    n5 = 96;
                }
                aSN1OutputStream.writeTaggedBytes(arrby, n5, n3, bl);
                return;
            }
            case 0: {
                // Uses the same identifier bits as the other branches; only the way the length is
                // written differs.
                n = 64;
                if (bl2) {
                    n = 96;
                }
                // Indefinite-length form: header, 0x80 length marker, content, two end-of-contents bytes.
                aSN1OutputStream.writeTagHeader(bl, n, n3);
                aSN1OutputStream.writeByte(128);
                aSN1OutputStream.writeBytes(arrby, 0, arrby.length);
                aSN1OutputStream.writeByte(0);
                aSN1OutputStream.writeByte(0);
            }
        }
    }

    @Override
    public final int encodedLength() {
        // Adds the identifier size from tagSize, the size of the length field for the content
        // length, and the content length itself. This counts the definite-length form, whatever
        // encodeMode holds.
        int n = VarintUtil.tagSize(this.tagNumber);
        byte[] arrby = this.content;
        return VarintUtil.varintSize(arrby.length) + n + arrby.length;
    }

    @Override
    public final boolean isConstructed() {
        return this.constructed;
    }

    @Override
    public final String toString() {
        // Builds text such as "[CONSTRUCTED APPLICATION 5] #", then the hex of the content and a
        // trailing space; null content prints " #null" in place of the hex.
        StringBuffer stringBuffer = new StringBuffer("[");
        if (this.constructed) {
            stringBuffer.append("CONSTRUCTED ");
        }
        stringBuffer.append("APPLICATION ");
        stringBuffer.append(Integer.toString(this.tagNumber));
        stringBuffer.append("]");
        byte[] arrby = this.content;
        String suffix;
        if (arrby != null) {
            stringBuffer.append(" #");
            suffix = HexCodec.fromBytes(HexEncoder.encode(arrby.length, arrby));
        } else {
            suffix = " #null";
        }
        return stringBuffer.append(suffix).append(" ").toString();
    }

    /**
     * Sets encodeMode to 1, so objects built this way encode in definite-length form.
     */
    public DerApplicationSpecific(int n, byte[] arrby, boolean bl) {
        this.encodeMode = 1;
        this.constructed = bl;
        this.tagNumber = n;
        this.content = IdValidator.cloneBytes(arrby);
    }

    /**
     * Builds through the three-argument constructor, then replaces the mode set there with n2;
     * passing 0 makes encode write the indefinite-length form. Here the content comes first and
     * the tag number second.
     */
    public DerApplicationSpecific(byte[] arrby, int n, int n2, boolean bl) {
        this(n, arrby, bl);
        this.encodeMode = n2;
    }
}
