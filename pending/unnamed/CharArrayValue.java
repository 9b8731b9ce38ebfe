/*
 * Wraps a char array as a value whose text is those chars. Equality compares contents and the hash
 * mixes each char from last to first. The value encodes under tag 30 with a byte length of twice
 * the char count, and encodedSize counts the tag byte, the length varint and that content.
 */
package unnamed;

import java.util.Arrays;

public final class CharArrayValue extends Asn1Object implements Asn1Scalar {
    public final char[] chars;

    public CharArrayValue(char[] chars) {
        this.chars = chars;
    }

    @Override
    public final String getString() {
        return new String(this.chars);
    }

    @Override
    public final int hashCode() {
        char[] chars = this.chars;
        int length = chars.length;
        // The seed is length + 1, so an empty array hashes to 1; each step multiplies by 257 and
        // then XORs the char, e.g. {'A'} gives 2*257 ^ 65 = 514 ^ 65 = 579.
        int hash = length + 1;
        while (--length >= 0) {
            hash = hash * 257 ^ chars[length];
        }
        return hash;
    }

    @Override
    public final boolean isText() {
        return false;
    }

    @Override
    public final boolean equalsValue(Asn1Object asn1Object) {
        return (asn1Object instanceof CharArrayValue) && Arrays.equals(this.chars, ((CharArrayValue) asn1Object).chars);
    }

    // Writes the characters big-endian, two bytes each, four characters per block.
    @Override
    public final void writeTo(Asn1Writer asn1Writer, boolean withTag) {
        char[] chars = this.chars;
        int length = chars.length;
        if (withTag) {
            asn1Writer.writeByte(30);
        }
        // The length is in bytes, not chars: 3 chars write a length of 6.
        asn1Writer.writeLength(length * 2);
        byte[] buffer = new byte[8];
        // Clearing the low two bits rounds down to a multiple of 4: 7 chars give 4, leaving 3 for
        // the tail loop.
        int blockEnd = length & (-4);
        int index = 0;
        while (index < blockEnd) {
            char first = chars[index];
            char second = chars[index + 1];
            char third = chars[index + 2];
            char fourth = chars[index + 3];
            index += 4;
            buffer[0] = (byte) (first >> '\b');
            buffer[1] = (byte) first;
            buffer[2] = (byte) (second >> '\b');
            buffer[3] = (byte) second;
            buffer[4] = (byte) (third >> '\b');
            buffer[5] = (byte) third;
            buffer[6] = (byte) (fourth >> '\b');
            buffer[7] = (byte) fourth;
            asn1Writer.writeBytes(buffer, 0, 8);
        }
        // The tail holds at most 3 chars, so it fits in the first 6 bytes of the 8-byte buffer and
        // goes out in one write.
        if (index < length) {
            int offset = 0;
            do {
                char c = chars[index];
                index++;
                int next = offset + 1;
                buffer[offset] = (byte) (c >> '\b');
                offset += 2;
                buffer[next] = (byte) c;
            } while (index < length);
            asn1Writer.writeBytes(buffer, 0, offset);
        }
    }

    @Override
    public final int encodedSize() {
        char[] chars = this.chars;
        int headerSize = VarintUtil.varintSize(chars.length << 1) + 1;
        return (chars.length << 1) + headerSize;
    }

    @Override
    public final String toString() {
        return getString();
    }
}
