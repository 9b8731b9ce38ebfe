/*
 * Final ScopeBase subclass that only hands its ScopeSource to super.
 */
package unnamed;

public final class DelegatingScope extends ScopeBase {
    public DelegatingScope(ScopeSource p) {
        super(p);
    }
}
