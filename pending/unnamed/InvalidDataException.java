/*
 * Passes its message straight to the BaseException constructor, adding nothing.
 */
package unnamed;

public class InvalidDataException extends BaseException {
   public InvalidDataException(String message) {
      super(message);
   }
}
