package unnamed

import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

/** How long a completed upload stays on record, so that a repeated complete is answered as a duplicate. */
const val STAGED_TTL_MS = 600_000L

/** A completed upload: where the file went and how big it is. */
data class StagedUpload(val path: String, val size: Long, val storedAt: Long)

/** The parts of a part file's name ".<prefix>.<id>.<suffix>.ufipart". */
class PartName(@JvmField val id: Long, @JvmField val prefix: String, @JvmField val suffix: String)

/**
 * The chunked upload sessions. A session is a [PartFile]: id = declared size, fileName = session
 * id, prefix = target name, cachedLength = last activity time.
 */
class StagedFileCache(@JvmField val maxAgeMillis: Long = 1_800_000L, val maxSessions: Int = 16) {
    @JvmField val clock: () -> Long = { System.currentTimeMillis() }
    @JvmField val entries = ConcurrentHashMap<String, PartFile>()
    val staged = ConcurrentHashMap<String, StagedUpload>()
    val random = SecureRandom()

    /** Drops the sessions idle for longer than [maxAgeMillis], with their part files. */
    fun prepare() {
        val now = clock()
        entries.values.filter { now - it.cachedLength > maxAgeMillis }.forEach { remove(it.fileName) }
    }

    /** The live session [sessionId], if any. */
    fun complete(sessionId: String): PartFile? {
        prepare()
        return entries[sessionId]
    }

    /** Ends session [sessionId] and deletes what it received. */
    fun remove(sessionId: String) {
        entries.remove(sessionId)?.partFile?.delete()
    }
}
