package unnamed;

public abstract class Defaults {
    /**
     * Always 0; it is assigned in the static block below.
     */
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
        // Reading the field makes sure ModeDefaults is initialized along with this class.
        int modeDefault = ModeDefaults.DEFAULT_MODE;
    }
}
