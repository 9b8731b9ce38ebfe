/*
 * Contract for a byte transform: init sets direction and parameters, process maps ranges into
 * output, and reset clears it.
 */
package unnamed;

public interface StreamTransform {
    void init(boolean forEncryption, CipherParams params);

    int process(byte[] input, int offset, int length, byte[] output);

    int getOutputSize();

    void reset();
}
