/*
 * Keeps its own copy of the given bytes, so later writes to the caller's array do not show here.
 */
package unnamed;

public class ImmutableByteArray implements dp {
    public final byte[] bytes;

    public ImmutableByteArray(byte[] input) {
        int length = input.length;
        this.bytes = new byte[length];
        System.arraycopy(input, 0, this.bytes, 0, length);
    }
}
