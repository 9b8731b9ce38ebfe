/*
 * Records a set of attribute names for a managed target and forwards value updates to that target,
 * logging both at debug level.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashSet;

public final class ManagedAttributeListener implements EventListener {
    public static final Logger2 LOGGER = LoggerProvider.getLogger(ManagedAttributeListener.class.getName());
    public final HashSet attributeNames;
    public final ManagedTarget target;

    public ManagedAttributeListener(ManagedTarget managedTarget, String... names) {
        HashSet hashSet = new HashSet();
        this.attributeNames = hashSet;
        this.target = managedTarget;
        // Duplicate names collapse in the HashSet, and an empty argument list leaves the set
        // empty.
        for (String name : names) {
            hashSet.add(name);
        }
        Logger2 logger = LOGGER;
        // The level check skips building log arguments when debug is off.
        if (logger.isDebugEnabled()) {
            logger.debug("managedAttributes {}", hashSet);
        }
    }

    public final void notifyUpdate(String name, Object oldValue, Object newValue) {
        Logger2 logger = LOGGER;
        boolean isDebugEnabled = logger.isDebugEnabled();
        AttributeTarget attributeTarget = this.target;
        if (isDebugEnabled) {
            logger.debug("update {} {}->{} on {}", new Object[]{name, oldValue, newValue, attributeTarget});
        }
        // The target receives only the old and new values with false; the name appears only in the
        // log line.
        attributeTarget.update(oldValue, newValue, false);
    }
}
