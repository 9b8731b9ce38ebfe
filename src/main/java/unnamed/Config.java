/*
 * Immutable pair of flags, enabled and restoreOnReset, with value equality.
 */
package unnamed;

public final class Config {
    public final boolean enabled;
    public final boolean restoreOnReset;

    public Config(boolean enabled, boolean restoreOnReset) {
        this.enabled = enabled;
        this.restoreOnReset = restoreOnReset;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Config)) {
            return false;
        }
        Config config = (Config) obj;
        return this.enabled == config.enabled && this.restoreOnReset == config.restoreOnReset;
    }

    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so Config(true, false) hashes
        // to 1231 * 31 + 1237 = 39398.
        int hashCode = Boolean.hashCode(this.enabled) * 31;
        return hashCode + Boolean.hashCode(this.restoreOnReset);
    }

    public final String toString() {
        return "Config(enabled=" + this.enabled + ", restoreOnReset=" + this.restoreOnReset + ")";
    }
}
