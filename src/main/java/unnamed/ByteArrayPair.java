/*
 * Mutable holder for two byte arrays; the no-argument constructor leaves both fields null.
 */
package unnamed;

public final class ByteArrayPair {
    public byte[] first;
    public byte[] second;

    public ByteArrayPair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    public ByteArrayPair() {
    }
}
