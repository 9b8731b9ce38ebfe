/*
 * Declares a cipher: init with a direction and parameters, byte feeding and output sizing, a
 * doFinal that can throw CipherException, and reset.
 */
package unnamed;

public interface Cipher {
    void init(boolean forEncryption, CipherParams params);

    int processBytes(byte[] input, int inOff, int len, byte[] output);

    int getUpdateOutputSize(int len);

    int getOutputSize(int len);

    int doFinal(byte[] out, int outOff) throws CipherException;

    void update(byte[] input, int inOff, int len);

    void reset();
}
