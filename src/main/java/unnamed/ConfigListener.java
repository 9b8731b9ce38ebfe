/*
 * Marker interface with no methods of its own; its only role is to extend EventListener.
 */
package unnamed;

import java.util.EventListener;

public interface ConfigListener extends EventListener {}
