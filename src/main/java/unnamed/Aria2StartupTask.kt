/*
 * Runs one of three startup routines for the download engine, chosen by the mode passed in. Each
 * routine waits for the engine's client to report ready, then calls the manager's finishStartup
 * step or logs an error. Before finishing, the reconcile routine force-removes engine downloads
 * that match no registered task by gid, chained gid, info hash or first URI. Any mode other than 0
 * or 1 runs the restart routine.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.Locale

class Aria2StartupTask(
    private val manager: Aria2Manager,
    private val mode: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            MODE_INIT -> runInit()
            MODE_RECONCILE -> runReconcile()
            else -> runRestart()
        }
    }

    // Polls the engine every 500 ms for up to 15 s and returns the time waited.
    private suspend fun awaitEngine(): Long {
        // Counts in 500 ms steps, so the result is a multiple of 500. An engine that is ready on
        // the first check gives 0, and one that never becomes ready gives 15000 after 30 waits.
        var waited = 0L
        while (!manager.client.isReady() && waited < 15_000) {
            delay(500)
            waited += 500
        }
        return waited
    }

    private suspend fun runInit() {
        val waited = awaitEngine()
        // Readiness is checked again because the loop also ends on timeout.
        if (manager.client.isReady()) {
            Aria2Manager.finishStartup(manager)
        } else {
            AppLog.error("DownloadManager", "aria2 init: engine failed to become ready after ${waited}ms", null)
        }
    }

    private suspend fun runReconcile() {
        val waited = awaitEngine()
        if (manager.client.isReady()) {
            // With no registered tasks, nothing is compared or removed, and startup still
            // finishes.
            if (manager.tasks.isNotEmpty()) {
                val registeredGids = manager.tasks.values.mapNotNull { it.gid }.toSet()
                // Hashes come from each task URL through normalizeHash, and URLs that yield null
                // add no hash.
                val registeredHashes = manager.tasks.values
                    .mapNotNull { Aria2Manager.normalizeHash(it.url) }
                    .toSet()
                val registeredUris = manager.tasks.values
                    .map { it.url }
                    .toSet()

                val activeDownloads = manager.client.tellActive()
                val waitingDownloads = manager.client.tellWaiting()

                val allDownloads = activeDownloads + waitingDownloads
                for (download in allDownloads) {
                    val gid = download["gid"]?.jsonPrimitive?.contentOrNull
                    if (gid == null || gid in registeredGids) continue

                    // Skip downloads chained to a registered download.
                    val relatedGids = (download["followedBy"]?.jsonArray
                        ?.mapNotNull { it.jsonPrimitive.contentOrNull }
                        ?: emptyList()) +
                        listOfNotNull(download["following"]?.jsonPrimitive?.contentOrNull)
                    if (relatedGids.any { it in registeredGids }) continue

                    // Lowercased with the root locale before it is compared with the registered
                    // hashes, so an upper-case hash from the engine can still match.
                    val infoHash = download["infoHash"]?.jsonPrimitive?.contentOrNull?.lowercase(Locale.ROOT)
                    if (infoHash != null && infoHash in registeredHashes) continue

                    // Only the first URI of the first file is read, so a match in a later file or
                    // URI is not recognized here.
                    val uri = download["files"]?.jsonArray?.firstOrNull()
                        ?.jsonObject?.get("uris")
                        ?.jsonArray?.firstOrNull()
                        ?.jsonObject?.get("uri")
                        ?.jsonPrimitive?.contentOrNull
                    // && binds tighter than ||, so a download is kept when its URI is registered
                    // or when it has neither a hash nor a URI to judge by.
                    if (uri != null && uri in registeredUris || infoHash == null && uri == null) continue

                    AppLog.warn(
                        "DownloadManager",
                        "reconcile: dropping orphan aria2 download $gid (infoHash ${infoHash ?: "-"}, uri ${uri ?: "-"})",
                    )
                    // The download is removed from the engine first, then forget is called on the
                    // client with the same gid.
                    manager.client.call("aria2.forceRemove", listOf(JsonPrimitive(gid)))
                    manager.client.forget(gid)
                }
            }
            Aria2Manager.finishStartup(manager)
        } else {
            AppLog.error("DownloadManager", "aria2 engine failed to become ready after ${waited}ms", null)
        }
    }

    private suspend fun runRestart() {
        val waited = awaitEngine()
        if (manager.client.isReady()) {
            Aria2Manager.finishStartup(manager)
        } else {
            AppLog.error("DownloadManager", "aria2 restart failed after ${waited}ms", null)
        }
    }

    companion object {
        /**
         * These are the mode values for the constructor. invoke never tests MODE_RESTART by name,
         * because its else branch handles it.
         */
        const val MODE_INIT = 0
        const val MODE_RECONCILE = 1
        const val MODE_RESTART = 2
    }
}
