/*
 * Holds one ModuleConfig, created with the holder and held in a final field.
 */
package unnamed;

public final class ModuleHolder implements ConfigHolder {
    public final ModuleConfig config = new ModuleConfig();
}
