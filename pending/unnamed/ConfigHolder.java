/*
 * Exposes the shared ConfigDefaults instance as a constant to every implementer.
 */
package unnamed;

public interface ConfigHolder {
    public static final ConfigDefaults DEFAULT_CONFIG = ConfigDefaults.INSTANCE;
}
