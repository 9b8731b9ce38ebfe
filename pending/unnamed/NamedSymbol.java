/*
 * Lockable symbol that also exposes a display name as text.
 */
package unnamed;

public interface NamedSymbol extends Lockable {
    String getDisplayName();
}
