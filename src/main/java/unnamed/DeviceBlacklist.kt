/*
 * Keeps a list of blocked devices in app-private shared preferences as one JSON array string, with
 * in-memory copies for lookups. The constructor loads the list once. Every change goes through
 * upsert, unblock or clear under the mutex and ends in persist, which writes the array and then
 * swaps in the sorted list and the fingerprint and hardware-id sets. isBlocked reads those sets
 * without the lock, and the volatile fields let it see the latest swapped-in values.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DeviceBlacklist(context: Context) {

    private val prefs = context.getSharedPreferences(PAIRED_BLACKLIST_PREFS, Context.MODE_PRIVATE)
    private val mutex = Mutex()

    /**
     * Kept sorted newest first by blockedAt and always replaced as a whole.
     */
    @Volatile var entries: List<BlacklistEntry> = emptyList()
        private set
    @Volatile private var fingerprints: Set<String> = emptySet()
    @Volatile private var hwIds: Set<String> = emptySet()

    init { load() }

    private fun load() {
        val raw = prefs.getString(BLOCKED_DEVICES_JSON, null) ?: return
        // A parse error leaves all three collections empty rather than partly loaded.
        runCatching {
            val arr = org.json.JSONArray(raw)
            val list = buildList {
                for (i in 0 until arr.length()) {
                    val obj = arr.optJSONObject(i) ?: continue
                    val fp = obj.optString("fingerprint").trim()
                    if (fp.isEmpty()) continue
                    add(
                        BlacklistEntry(
                            fingerprint = fp,
                            hwId = obj.optString("hw_id").trim(),
                            name = obj.optString("name").trim(),
                            reason = obj.optString("reason").trim(),
                            blockedAt = obj.optLong("blocked_at", 0L),
                            blockedBy = obj.optString("blocked_by").trim(),
                        )
                    )
                }
            }
            // The cap is applied in stored order before sorting, so with 201 stored entries the
            // last one in the array is dropped whatever its timestamp.
            entries = list.take(MAX_ENTRIES).sortedByDescending { it.blockedAt }
            fingerprints = entries.map { it.fingerprint }.toSet()
            hwIds = entries.map { it.hwId }.filter { it.isNotBlank() }.toSet()
        }.onFailure { entries = emptyList(); fingerprints = emptySet(); hwIds = emptySet() }
    }

    private fun persist(list: List<BlacklistEntry>) {
        val arr = org.json.JSONArray()
        list.forEach { entry ->
            arr.put(
                org.json.JSONObject()
                    .put("fingerprint", entry.fingerprint)
                    .put("hw_id", entry.hwId)
                    .put("name", entry.name)
                    .put("reason", entry.reason)
                    .put("blocked_at", entry.blockedAt)
                    .put("blocked_by", entry.blockedBy)
            )
        }
        // apply writes asynchronously, and the in-memory fields are updated right after it
        // returns.
        prefs.edit().putString(BLOCKED_DEVICES_JSON, arr.toString()).apply()
        entries = list.sortedByDescending { it.blockedAt }
        fingerprints = entries.map { it.fingerprint }.toSet()
        // Blank hardware ids are left out, so an empty hwId never matches in isBlocked.
        hwIds = entries.map { it.hwId }.filter { it.isNotBlank() }.toSet()
    }

    // An existing entry only has its name and reason refreshed; true is returned only for a new entry.
    suspend fun upsert(device: BlacklistEntry): Boolean = mutex.withLock {
        val existing = entries.firstOrNull { it.fingerprint == device.fingerprint }
        if (existing != null) {
            // The merged entry keeps the original hwId, blockedAt and blockedBy, so blocking the
            // device again does not move it in the sort order.
            val merged = BlacklistEntry(
                fingerprint = existing.fingerprint,
                hwId = existing.hwId,
                name = if (device.name.isNotBlank()) device.name else existing.name,
                reason = if (device.reason.isNotBlank()) device.reason else existing.reason,
                blockedAt = existing.blockedAt,
                blockedBy = existing.blockedBy,
            )
            if (merged != existing) {
                persist(entries.map { if (it.fingerprint == device.fingerprint) merged else it })
            }
            return@withLock false
        }
        // At 200 entries a new device is refused with an IllegalStateException, but updates to
        // existing entries still go through.
        if (entries.size >= MAX_ENTRIES) error("blacklist_full")
        persist(entries + device)
        true
    }

    suspend fun unblock(fingerprint: String): Boolean = mutex.withLock {
        val updated = entries.filterNot { it.fingerprint == fingerprint }
        // An unchanged size means no entry had this fingerprint, so nothing is written.
        if (updated.size == entries.size) return@withLock false
        persist(updated)
        true
    }

    /**
     * Removes all entries and clears the persisted blocked-devices store.
     * Returns the number of entries that were cleared.
     */
    suspend fun clear(): Int = mutex.withLock {
        val n = entries.size
        // An empty list is not rewritten, and the count from before clearing is returned.
        if (n > 0) persist(emptyList())
        n
    }

    /**
     * The hardware id is trimmed to match how load stores it, while the fingerprint is compared
     * exactly as given.
     */
    fun isBlocked(fingerprint: String?, hwId: String?): Boolean =
        (!fingerprint.isNullOrBlank() && fingerprint in fingerprints) || (!hwId.isNullOrBlank() && hwId.trim() in hwIds)

    private companion object {
        const val PAIRED_BLACKLIST_PREFS = "paired_blacklist"
        const val BLOCKED_DEVICES_JSON = "blocked_devices_json"
        const val MAX_ENTRIES = 200
    }
}
