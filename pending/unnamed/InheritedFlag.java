/*
 * NamedFlag subtype whose shared instance INHERITED is named "inherited" with the flag false.
 */
package unnamed;

public final class InheritedFlag extends NamedFlag {
    public static final InheritedFlag INHERITED;

    static {
        INHERITED = new InheritedFlag("inherited", false);
    }

    public InheritedFlag(String name, boolean flag) {
        super(name, flag);
    }
}
