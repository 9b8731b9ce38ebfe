/*
 * Three scope kinds, each exposing a fixed integer code through getValue.
 */
package unnamed;

public enum ScopeKind implements HasValue {
    CLASS(0),
    PACKAGE(1),
    LOCAL(2);
    public final int code;

    ScopeKind(int i) {
        this.code = i;
    }

    @Override
    public final int getValue() {
        return this.code;
    }
}
