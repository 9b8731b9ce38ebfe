/*
 * A checked exception whose only state is its message.
 */
package unnamed;

public final class CryptoException extends Exception {
   public CryptoException(String message) {
      super(message);
   }
}
