/*
 * Enumerates four origins of a resolved value, each paired with a lowercase label.
 */
package unnamed;

public enum ResolutionSource {
    CONFIGURED("configured"),
    PROBED("probed"),
    DEFAULT("default"),
    FALLBACK("fallback");

    public final String label;

    private ResolutionSource(String label) {
        this.label = label;
    }
}
