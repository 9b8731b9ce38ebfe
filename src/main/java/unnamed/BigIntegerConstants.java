package unnamed;

import java.math.BigInteger;

/**
 * Only ZERO is kept, as the int 0.
 */
public abstract class BigIntegerConstants {
    public static final int ZERO;

    static {
        ZERO = 0;
        BigInteger.valueOf(0L);
        BigInteger.valueOf(1L);
        BigInteger.valueOf(2L);
        BigInteger.valueOf(4L);
    }
}
