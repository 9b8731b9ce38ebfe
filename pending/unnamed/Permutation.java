package unnamed;

import kotlin.io.CloseableKt;

/**
 * A permutation.
 * 
 */
public final class Permutation {
    /**
     * The sequence of values.
     */
    public final int[] values;

    /**
     * Create a new permutation (i.e. a sequence of values) from an encoding.
     * Fails on an encoding that is not a valid permutation.
     * 
     * @throws NullPointerException      if encoded is null.
     */
    public Permutation(byte[] encoded) {
        /*
         * An array is encoded as follows:
         * - Length on 32 bit
         * - Elements, using the minimum number of bytes possible to
         *   represent values for this array.
         */
        if (encoded.length <= 4) {
            // Input of four bytes or fewer is rejected, because at least one element byte must
            // follow the 32-bit length. Throwing null makes sure the constructor ends here even if
            // fail returns.
            Errors.fail("invalid encoding");
            throw null;
        }
        int expectedLength = CloseableKt.readInt(0, encoded);
        int wordLength;
        // The largest value is length - 1, so the word length is the number of bytes needed for
        // it. With 256 elements the largest is 255, giving 1 byte; with 257 it is 256, giving 2
        // bytes.
        int len = expectedLength - 1;
        int zero = BigIntegerConstants.ZERO;
        if (len == 0) {
            wordLength = 1;
        } else {
            if (len < 0) {
                len = -len;
            }
            int z = 0;
            while (len > 0) {
                z++;
                len >>>= 8;
            }
            wordLength = z;
        }
        // The size must match exactly. For example, 300 elements use 2-byte words, so 4 + 300 * 2
        // = 604 bytes.
        if (encoded.length != (4 + expectedLength * wordLength)) {
            Errors.fail("invalid encoding");
            throw null;
        }
        this.values = new int[expectedLength];
        for (int i = 0; i < expectedLength; i++) {
            int k = 0;
            int off = 4 + i * wordLength;
            for (int j = 0; j < wordLength; j++) {
                // The mask stops Java's signed bytes from sign-extending into the higher bits.
                int wv = encoded[off + j] & 0xFF;
                // The least significant byte comes first. For example, bytes 0x2B, 0x01 give
                // 0x012B, which is 299.
                k |= wv << (j * 8);
            }
            this.values[i] = k;
        }

        /*
         * Check that this is a valid permutation.
         */
        boolean[] isEltUsed = new boolean[this.values.length];
        // With n slots, n distinct values in [0, n) must use each slot exactly once, so the array
        // is a bijection.
        for (int x : this.values) {
            if (x < 0 || x >= isEltUsed.length || isEltUsed[x]) {
                Errors.fail("invalid encoding");
                throw null;
            }
            isEltUsed[x] = true;
        }
    }    

    /**
     * Encode this permutation.
     * 
     * @return the encoded.
     */
    public final byte[] encode() {
        /*
         * An array is encoded as follows:
         * - Length on 32 bit
         * - Elements, using the minimum number of bytes possible to
         *   represent values for this array.
         */
        int expectedLength = this.values.length;
        int wordLength;
        int len = expectedLength - 1;
        int zero = BigIntegerConstants.ZERO;
        if (len == 0) {
            wordLength = 1;
        } else {
            if (len < 0) {
                len = -len;
            }
            int z = 0;
            while (len > 0) {
                z++;
                len >>>= 8;
            }
            wordLength = z;

        }
        // The word length is worked out the same way as in the decoder, so encode and decode
        // round-trip.
        byte[] encoded = new byte[4 + expectedLength * wordLength];
        CloseableKt.writeInt(encoded, expectedLength, 0);
        for (int i = 0; i < expectedLength; i++) {
            int x = this.values[i];
            int off = 4 + i * wordLength;
            for (int j = 0; j < wordLength; j++) {
                // The cast keeps the low 8 bits. Every value is below the length, so it fits in
                // wordLength bytes.
                encoded[off + j] = (byte)(x >>> (j * 8));
            }
        }
        return encoded;
    }

    @Override
    public final boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof Permutation)) {
            return false;
        }
        Permutation p = (Permutation)o;
        return DelayKt.intArraysEqual(this.values, p.values);
    }

    @Override
    public final int hashCode() {
        return IdValidator.intArrayHash(this.values);
    }

    @Override
    public final String toString() {
        // This needs at least one value; values[0] throws on an empty array.
        String r = "[" + this.values[0];
        for (int i = 1; i < this.values.length; i++) {
            r = new StringBuilder(r).append(", ").append(this.values[i]).toString();
        }
        return r.concat("]");
    }
}
