/*
 * Picks a Provider by mode at construction: mode 1 gets a ThreadBoundProvider and every other mode
 * a SharedProvider. The mode is kept alongside it for callers to read.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class ProviderHolder {
    public final int mode;
    public final Provider provider;

    public ProviderHolder(int i) {
        this.mode = i;
        switch (i) {
            case 1:
                this.provider = new ThreadBoundProvider();
                new ConcurrentHashMap();
                new ThreadLocal();
                new ProviderState();
                return;
            default:
                this.provider = new SharedProvider();
                new ConcurrentHashMap();
                return;
        }
    }
}
