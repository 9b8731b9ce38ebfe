/*
 * Encodes ASN.1 values into a ByteArrayOutputStream. An object is written through writeAsn1Object,
 * which passes this stream to Asn1Object.encode so the object can call back into writeTagHeader,
 * writeLength and writeBytes for its identifier, length and contents octets. forEncoding, asDer
 * and asDl wrap the same buffer in an Asn1DerWriter with mode 0 ("DER") or 1 ("DL"), so those
 * writers append to the same bytes. Byte and block writes rethrow failures unchecked, while
 * writeEncodable and writeRaw only log them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;

public class Asn1OutputStream {
    public final ByteArrayOutputStream buffer;

    public Asn1OutputStream(ByteArrayOutputStream outputStream) {
        this.buffer = outputStream;
    }

    /**
     * Any name other than exactly "DER" or "DL" falls back to this base class, and a null name
     * throws NullPointerException.
     */
    public static Asn1OutputStream forEncoding(ByteArrayOutputStream byteArrayOutputStream, String encoding) {
        return encoding.equals("DER")
            ? new Asn1DerWriter(byteArrayOutputStream, 0)
            : (encoding.equals("DL")
            ? new Asn1DerWriter(byteArrayOutputStream, 1)
            : new Asn1OutputStream(byteArrayOutputStream));
    }

    public Asn1OutputStream() {
        this.buffer = new ByteArrayOutputStream();
    }

    public void writeEncodable(Encodable encodable) {
        try {
            // A failure in getEncoded is logged and dropped, so the buffer simply lacks this
            // element.
            this.buffer.write(encodable.getEncoded());
        } catch (Exception e) {
            Logger.log(e.getMessage(), e);
        }
    }

    public void writeRaw(byte[] encoded) {
        try {
            this.buffer.write(encoded);
        } catch (Exception e) {
            Logger.log(e.getMessage(), e);
        }
    }

    public Asn1DerWriter asDer() {
        return new Asn1DerWriter(this.buffer, 0);
    }

    public Asn1OutputStream asDl() {
        return new Asn1DerWriter(this.buffer, 1);
    }

    /**
     * Writes four big-endian bytes, so 0x01020304 gives 01 02 03 04.
     */
    public void writeInt(int i) {
        ByteArrayOutputStream outputStream = this.buffer;
        outputStream.write((byte) (i >>> 24));
        outputStream.write((byte) (i >>> 16));
        outputStream.write((byte) (i >>> 8));
        outputStream.write((byte) i);
    }

    public void writeByte(int i) {
        try {
            this.buffer.write(i);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public void writeBytes(byte[] bytes, int offset, int length) {
        try {
            this.buffer.write(bytes, offset, length);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Every element must be a TaggedObject or the cast throws ClassCastException.
     */
    public void writeElements(Enumeration elements) {
        while (elements.hasMoreElements()) {
            this.writeAsn1Object(((TaggedObject) elements.nextElement()).toAsn1Object(), true);
        }
    }

    /**
     * The number is written as one raw byte, so it must already be a complete identifier octet.
     */
    public void writeTaggedPrimitive(int number, byte[] bytes, boolean explicit) {
        if (explicit) {
            this.writeByte(number);
        }

        this.writeLength(bytes.length);
        this.writeBytes(bytes, 0, bytes.length);
    }

    public void writeTaggedBytes(byte[] bytes, int constructed, int tag, boolean explicit) {
        this.writeTagHeader(explicit, constructed, tag);
        this.writeLength(bytes.length);
        this.writeBytes(bytes, 0, bytes.length);
    }

    /**
     * Indefinite-length form: 0x80 in place of a length, then the inner objects, then two zero
     * bytes as the end-of-contents marker.
     */
    public void writeTaggedObjects(int number, boolean explicit, TaggedObject[] inner) {
        if (explicit) {
            this.writeByte(number);
        }
        this.writeByte(128);
        for (TaggedObject cItem : inner) {
            this.writeAsn1Object(cItem.toAsn1Object(), true);
        }
        this.writeByte(0);
        this.writeByte(0);
    }

    // Short form for lengths up to 127, otherwise long form: a count byte followed by big-endian length bytes.
    public void writeLength(int length) {
        // Example: 300 shifts to 1 and then 0, giving size 2, so the output is 0x82 0x01 0x2C.
        if (length > 127) {
            int remaining = length;
            int size = 1;
            while (true) {
                remaining >>>= 8;
                if (remaining == 0) {
                    break;
                }
                size++;
            }

            this.writeByte((byte) (size | 128));

            for (int i = (size - 1) * 8; i >= 0; i -= 8) {
                this.writeByte((byte) (length >> i));
            }
            return;
        }

        this.writeByte((byte) length);
    }

    public void writeHolder(ObjectHolder objectHolder) {
        this.writeAsn1Object(objectHolder.toAsn1Object(), true);
    }

    public void writeAsn1Object(Asn1Object asn1Object, boolean shouldBeExplicit) {
        asn1Object.encode(this, shouldBeExplicit);
    }

    // Tag numbers of 31 and above use the high-tag-number form with base-128 continuation bytes.
    public void writeTagHeader(boolean explicit, int tagClass, int tagNumber) {
        if (!explicit) {
            return;
        }
        if (tagNumber < 31) {
            this.writeByte(tagClass | tagNumber);
            return;
        }
        this.writeByte(tagClass | 31);
        if (tagNumber < 128) {
            this.writeByte(tagNumber);
            return;
        }
        // The last byte has bit 7 clear and earlier bytes have it set. Example: 200 gives 0x81
        // 0x48 after the class byte.
        byte[] bArr = new byte[5];
        int pos = 4;
        bArr[4] = (byte) (tagNumber & 127);
        do {
            tagNumber >>= 7;
            pos--;
            bArr[pos] = (byte) ((tagNumber & 127) | 128);
        } while (tagNumber > 127);
        this.writeBytes(bArr, pos, 5 - pos);
    }

    /**
     * Throws the throwable unchanged, checked or not, without declaring it. The RuntimeException
     * return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable y) throws T {
        throw (T) y;
    }
}
