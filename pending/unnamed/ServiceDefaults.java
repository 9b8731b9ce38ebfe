/*
 * Exposes the default service kind as a shared constant.
 */
package unnamed;

public interface ServiceDefaults {
    public static final ServiceKind DEFAULT_SERVICE = ServiceKind.DEFAULT;
}
