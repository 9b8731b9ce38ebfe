/*
 * Keeps one shared PlatformHelper built with the argument 21.
 */
package unnamed;

public final class DefaultHolder {
    public static final PlatformHelper DEFAULT = new PlatformHelper(21);
}
