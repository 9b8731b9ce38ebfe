/*
 * Callback type that receives each t82 status event through onStatus.
 */
package unnamed;

import java.util.EventListener;

public interface StatusListener extends EventListener {
    void onStatus(t82 event);
}
