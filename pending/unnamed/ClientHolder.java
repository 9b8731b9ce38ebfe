/*
 * Holds one shared AlertNotifier built from LazyInitializer.INSTANCE.
 */
package unnamed;

public abstract class ClientHolder {
    public static final AlertNotifier DEFAULT = new AlertNotifier(LazyInitializer.INSTANCE);
}
