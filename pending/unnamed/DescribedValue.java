/*
 * Base RuleMatcher carrying a fixed description and kind; describe hands every kind to
 * Part.describe, and getDescription returns the stored text.
 */
package unnamed;

public abstract class DescribedValue implements RuleMatcher {
    public final int kind;
    public final String description;

    /**
     * Mind the argument order here: description comes first and kind second.
     */
    public DescribedValue(String description, int kind) {
        this.kind = kind;
        this.description = description;
    }

    @Override
    public final String describe(Context2 scope) {
        switch (this.kind) {
            case 0:
                return Part.describe(this, scope);
            default:
                return Part.describe(this, scope);
        }
    }

    @Override
    public final String getDescription() {
        int kind = this.kind;
        return this.description;
    }
}
