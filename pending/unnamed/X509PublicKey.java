/*
 * Presents stored key material as an X.509 PublicKey. The algorithm name is looked up from a
 * numeric id, and the encoding comes from wrapping the material. Equality and hashing use the id
 * together with the key bytes.
 */
package unnamed;

import java.io.IOException;
import java.security.PublicKey;
import java.util.Arrays;

public final class X509PublicKey implements PublicKey {
   /**
    * Transient, so it is lost on serialization. Every method except getFormat dereferences it.
    */
   public transient KeyMaterial keyInfo;

   public final String getAlgorithm() {
      return TypeUtils2.algorithmName(this.keyInfo.algorithm);
   }

   public final String getFormat() {
      return "X.509";
   }

   public final byte[] getEncoded() {
      byte[] encoded;
      try {
         encoded = KeyEncoder.wrap(this.keyInfo).getEncoded();
      } catch (IOException e) {
         // An encoding IOException gives null instead of propagating.
         encoded = null;
      }

      return encoded;
   }

   public int hashCode() {
      KeyMaterial info = this.keyInfo;
      int algorithm = info.algorithm;
      byte[] data = IdValidator.copyBytes(info.data);
      // Combines the byte-array hash times 37 with the algorithm id.
      return IdValidator.hashBytes(data) * 37 + algorithm;
   }

   public boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (!(other instanceof X509PublicKey)) {
         return false;
      } else {
         X509PublicKey that = (X509PublicKey)other;
         KeyMaterial ownInfo = this.keyInfo;
         KeyMaterial otherInfo = that.keyInfo;
         return ownInfo.algorithm == otherInfo.algorithm && Arrays.equals(IdValidator.copyBytes(ownInfo.data), IdValidator.copyBytes(otherInfo.data));
      }
   }
}
