/*
 * Value holder that pairs a storage service with an alert handler and builds its equality, hashing
 * and toString from both.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class SystemDeps {
    public final StorageService systemController;
    public final AlertHandler dynamicThreadPool;

    public SystemDeps(StorageService storageService, AlertHandler alertHandler) {
        // getClass throws NullPointerException when storageService is null; alertHandler gets no
        // such check.
        storageService.getClass();
        this.systemController = storageService;
        this.dynamicThreadPool = alertHandler;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SystemDeps) {
            SystemDeps systemDeps = (SystemDeps) obj;
            // The storage service is compared with a null-safe equals, and the alert handler is
            // compared by reference.
            return Intrinsics.areEqual(this.systemController, systemDeps.systemController) && this.dynamicThreadPool == systemDeps.dynamicThreadPool;
        } else {
            return false;
        }
    }

    public final int hashCode() {
        int hashCode = this.systemController.hashCode() * 31;
        return this.dynamicThreadPool.hashCode() + hashCode;
    }

    public final String toString() {
        return "SystemDeps(systemController=" + this.systemController + ", dynamicThreadPool=" + this.dynamicThreadPool + ")";
    }
}
