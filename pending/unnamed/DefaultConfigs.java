/*
 * Builds one shared PrimaryConfig and one SecondaryConfig when the class loads, each with index
 * set to -1.
 */
package unnamed;

public abstract class DefaultConfigs {
    public static final PrimaryConfig PRIMARY;
    public static final SecondaryConfig SECONDARY;

    static {
        PrimaryConfig primary = new PrimaryConfig();
        primary.index = -1;
        PRIMARY = primary;
        SecondaryConfig secondary = new SecondaryConfig();
        secondary.index = -1;
        SECONDARY = secondary;
    }
}
