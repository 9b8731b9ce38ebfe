/*
 * Exception subtype of InvalidDataException that carries only a message string.
 */
package unnamed;

public final class NamedLiteral extends InvalidDataException {
    public NamedLiteral(String str) {
        super(str);
    }
}
