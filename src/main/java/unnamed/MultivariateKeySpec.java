/*
 * A KeySpec holding a rank, two short matrices and a vector.
 */
package unnamed;

import java.security.spec.KeySpec;

public final class MultivariateKeySpec implements KeySpec {
   public int rank;
   public short[][] matrixA;
   public short[][] matrixB;
   public short[] vector;
}
