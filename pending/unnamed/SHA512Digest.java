/*
 * SHA-512 message digest built on the shared 64-bit-word digest base, producing a 64-byte hash
 * from eight state words. It supplies the algorithm name, the output size, the starting state and
 * the output step. It can also copy and restore state between instances of the same class.
 */
package unnamed;

public final class SHA512Digest
        extends LongDigestBase {
    @Override
    public final void copyFrom(MemoableState qj1Algorithm) {
        this.copyIn((SHA512Digest) qj1Algorithm);
    }

    @Override
    public final String getAlgorithmName() {
        return "SHA-512";
    }

    @Override
    public final int getDigestSize() {
        return 64;
    }

    @Override
    public final MemoableState copy() {
        return new SHA512Digest(this);
    }

    @Override
    public final int doFinal(byte[] ArrayOfByte, int n) {
        // Padding and the final block run first, so the state words hold the finished hash.
        this.finish();
        // Writes each word big-endian at 8-byte steps, so the output array needs 64 bytes from
        // offset n: state0 goes to n..n+7 and state7 to n+56..n+63.
        FailCounterKt.longToBigEndian((int) n, (long) this.state0, (byte[]) ArrayOfByte);
        FailCounterKt.longToBigEndian((int) (n + 8), (long) this.state1, (byte[]) ArrayOfByte);
        FailCounterKt.longToBigEndian((int) (n + 16), (long) this.state2, (byte[]) ArrayOfByte);
        FailCounterKt.longToBigEndian((int) (n + 24), (long) this.state3, (byte[]) ArrayOfByte);
        FailCounterKt.longToBigEndian((int) (n + 32), (long) this.state4, (byte[]) ArrayOfByte);
        FailCounterKt.longToBigEndian((int) (n + 40), (long) this.state5, (byte[]) ArrayOfByte);
        FailCounterKt.longToBigEndian((int) (n + 48), (long) this.state6, (byte[]) ArrayOfByte);
        FailCounterKt.longToBigEndian((int) (n + 56), (long) this.state7, (byte[]) ArrayOfByte);
        // Resetting after output leaves the digest ready for a new message, and the return value
        // is the number of bytes written.
        this.reset();
        return 64;
    }

    @Override
    public final void reset() {
        super.reset();
        this.state0 = 7640891576956012808L;
        this.state1 = -4942790177534073029L;
        this.state2 = 4354685564936845355L;
        this.state3 = -6534734903238641935L;
        this.state4 = 5840696475078001361L;
        this.state5 = -7276294671716946913L;
        this.state6 = 2270897969802886507L;
        this.state7 = 6620516959819538809L;
    }

    public SHA512Digest() {
    }

    /**
     * Takes over another digest's state through the base class.
     */
    public SHA512Digest(LongDigestBase sHA512tDigest) {
        super(sHA512tDigest);
    }
}
