/*
 * Only checks its arguments: either null, or a non-ValidationImpl target, throws.
 */
package unnamed;

public abstract class Validation {
    public static void validate(Validation target, ValidationListener listener) {
        ((ValidationImpl) target).getClass();
        listener.getClass();
    }
}
