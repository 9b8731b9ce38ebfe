/*
 * Holds a Rainbow signature private key and exposes it through the java.security PrivateKey
 * interface. The key is made of two short matrices, two short vectors, an index array and a layer
 * array, stored as passed in without copying. getEncoded copies the fields into a
 * PrivateKeyStructure and wraps it in a PKCS#8 PrivateKeyInfo. equals and hashCode compare and
 * hash every field.
 */
package unnamed;

import java.io.IOException;
import java.security.PrivateKey;
import java.util.Arrays;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

public final class RainbowPrivateKey
        implements PrivateKey {
    public final int[] indexes;

    public final Layer[] layers;

    public final short[][] matrixA;

    public final short[][] matrixC;

    public final short[] vectorB;

    public final short[] vectorD;

    public RainbowPrivateKey(short[][] matrixA, short[] vectorB, short[][] matrixC, short[] vectorD,
                             int[] indexes, Layer[] layers) {
        this.matrixA = matrixA;
        this.vectorB = vectorB;
        this.matrixC = matrixC;
        this.vectorD = vectorD;
        this.indexes = indexes;
        this.layers = layers;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null || !(o instanceof RainbowPrivateKey)) {
            return false;
        }
        RainbowPrivateKey that = (RainbowPrivateKey) o;
        Layer[] thatLayers = that.layers;
        // The array fields are compared first. The layer-count check below then returns false
        // early. Otherwise each layer pair is ANDed into result, so result stays false once any
        // part differs.
        boolean result = FailCounterKt.equals2D(matrixA, that.matrixA)
                && FailCounterKt.equals2D(matrixC, that.matrixC)
                && FailCounterKt.equals1D(vectorB, that.vectorB)
                && FailCounterKt.equals1D(vectorD, that.vectorD)
                && Arrays.equals(indexes, that.indexes);
        if (layers.length != thatLayers.length) {
            return false;
        }
        for (int i = layers.length - 1; i >= 0; i--) {
            result &= layers[i].equals(thatLayers[i]);
        }
        return result;
    }

    @Override
    public final String getAlgorithm() {
        return "Rainbow";
    }

    @Override
    public final byte[] getEncoded() {
        PrivateKeyStructure rainbowKey = new PrivateKeyStructure();
        rainbowKey.version = new s(1L);
        rainbowKey.matrixA = FailCounterKt.encodeShortMatrix(matrixA);
        rainbowKey.vectorB = FailCounterKt.encodeShortVector(vectorB);
        rainbowKey.matrixC = FailCounterKt.encodeShortMatrix(matrixC);
        rainbowKey.vectorD = FailCounterKt.encodeShortVector(vectorD);
        // Each index is narrowed to one byte, keeping only its low 8 bits. For example, an index
        // of 300 would be stored as 44.
        byte[] temp = new byte[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            temp[i] = (byte) indexes[i];
        }
        rainbowKey.indexes = temp;
        rainbowKey.layers = layers;
        // If encoding throws IOException, the empty catch leaves this null, so callers can receive
        // null.
        byte[] encoded = null;
        try {
            y5 algId = new y5(Oids.RAINBOW,
                    p00.e);
            PrivateKeyInfo pki = new PrivateKeyInfo(algId, rainbowKey, null, null);
            encoded = pki.getEncoded();
        } catch (IOException ioExc) {
        }
        return encoded;
    }

    @Override
    public final String getFormat() {
        return "PKCS#8";
    }

    @Override
    public final int hashCode() {
        // Starts from the layer count, then folds in each array field with multiplier 37. The
        // layers are mixed in last, in reverse order.
        int result = layers.length;
        result = result * 37 + IdValidator.hash2D(matrixA);
        result = result * 37 + IdValidator.hashShorts(vectorB);
        result = result * 37 + IdValidator.hash2D(matrixC);
        result = result * 37 + IdValidator.hashShorts(vectorD);
        result = result * 37 + IdValidator.hashInts(indexes);
        for (int i = layers.length - 1; i >= 0; i--) {
            result = result * 37 + layers[i].hashCode();
        }
        return result;
    }
}
