/*
 * Loads an image while holding a permit from the primary or secondary pool.
 */
package unnamed

internal suspend fun imageLoadRoute(primary: Boolean, key: String, id: Long): BuildResult {
    if (primary) {
        return RootPermitController.primaryPermits.withPermit { loadImage(id, key, true) }
    }
    return RootPermitController.secondaryPermits.withPermit { loadImage(id, key, false) }
}
