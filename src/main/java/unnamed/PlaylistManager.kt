package unnamed

import com.garmevel.api.media.PlaylistSerializer
import com.garmevel.api.websocket.WebSocketManager
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.response.respond
import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray

/** The service behind the /api/playlists routes; the group's handlers take it. */
class PlaylistManager(file: File, private val webSocketManager: WebSocketManager, val mediaIndex: MediaIndexStore) {
    val store = PlaylistStore(file) { BroadcastChangeTask(webSocketManager, 0).run() }

    /** The playlist id from the route's {id}. */
    fun resolvePathKey(call: ApplicationCall): String =
        call.parameters["id"] ?: throw BadRequestException("缺少歌单 id")

    /** body.paths as strings; blanks are skipped. */
    fun parsePaths(body: JsonObject): List<String> =
        (body["paths"]?.let { runCatching { it.jsonArray }.getOrNull() } ?: emptyList())
            .mapNotNull { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.content?.takeIf { p -> p.isNotBlank() } }

    /** A playlist as the routes answer it; meta holds the media index's entries by path. */
    fun playlistToMap(playlist: Playlist, meta: Map<String, Map<String, Any?>>): Map<String, Any?> {
        val first = playlist.items.firstOrNull()
        return mapOf(
            "id" to playlist.id,
            "name" to playlist.name,
            "count" to playlist.items.size,
            "first" to first?.let { meta[it.path] ?: mapOf("path" to it.path) },
            "created_at" to playlist.createdAt,
            "updated_at" to playlist.updatedAt,
        )
    }

    /** The full record: the summary and every item, each with what the index knows of its file. */
    fun recordBody(playlist: Playlist, meta: Map<String, Map<String, Any?>>): Map<String, Any?> =
        playlistToMap(playlist, meta) + ("items" to playlist.items.map { item ->
            mapOf("path" to item.path, "title" to item.title, "artist" to item.artist, "album" to item.album,
                "duration_ms" to item.durationMs, "added_at" to item.addedAt, "media" to meta[item.path])
        })

    suspend fun respondNotFound(call: ApplicationCall) = respondFailure(call, PlaylistError.NOT_FOUND)

    suspend fun respondFailure(call: ApplicationCall, error: PlaylistError) {
        val (status, message) = when (error) {
            PlaylistError.BLANK_NAME -> HttpStatusCode.BadRequest to "歌单名不能为空"
            PlaylistError.DUPLICATE_NAME -> HttpStatusCode.Conflict to "歌单名已存在"
            PlaylistError.LIMIT_REACHED -> HttpStatusCode.BadRequest to "歌单数量已达上限"
            PlaylistError.NOT_FOUND -> HttpStatusCode.NotFound to "歌单不存在"
        }
        call.respondWithError(status, error.name, message)
    }
}

enum class PlaylistError { BLANK_NAME, DUPLICATE_NAME, LIMIT_REACHED, NOT_FOUND }

class PlaylistFailure(val error: PlaylistError)
class PlaylistCreated(val playlist: Playlist)
class PlaylistUpdated(val value: Playlist)
class PathsRemoved(val removedCount: Int)

/** A store task's outcome and whether it changed the playlists (then they are saved and pushed). */
class ResultPair(val first: Any?, val second: Boolean)

object EmptyItemList : List<PlaylistItem> by emptyList()

/** The playlists by id, kept in a JSON file; every change runs through [runTask] one at a time. */
class PlaylistStore(private val file: File, private val onChange: suspend () -> Unit) {
    private val json = Json { ignoreUnknownKeys = true }
    private val lock = Mutex()

    @JvmField
    val playlists: LinkedHashMap<String, Playlist> = LinkedHashMap<String, Playlist>().apply {
        if (file.isFile) runCatching { json.decodeFromString(ListSerializer(PlaylistSerializer), file.readText()) }
            .onSuccess { list -> list.forEach { put(it.id, it) } }
            .onFailure { AppLog.warn("PlaylistStore", "歌单文件读取失败", it) }
    }

    fun nameExists(name: String, exceptId: String?): Boolean =
        playlists.values.any { it.name == name && it.id != exceptId }

    suspend fun getAll(): List<Playlist> = lock.withLock { playlists.values.toList() }

    suspend fun findByKey(id: String): Playlist? = lock.withLock { playlists[id] }

    suspend fun exists(id: String): Boolean = lock.withLock { playlists.containsKey(id) }

    /** Runs the task under the lock; a change is written to the file and pushed before the outcome returns. */
    suspend fun runTask(task: () -> Any?): Any? {
        val pair = lock.withLock {
            (task() as ResultPair).also { if (it.second) save() }
        }
        if (pair.second) onChange()
        return pair.first
    }

    fun rename(id: String, newName: String): ResultPair {
        val playlist = playlists[id] ?: return ResultPair(PlaylistFailure(PlaylistError.NOT_FOUND), false)
        val name = newName.trim().take(64)
        if (name.isEmpty()) return ResultPair(PlaylistFailure(PlaylistError.BLANK_NAME), false)
        if (nameExists(name, id)) return ResultPair(PlaylistFailure(PlaylistError.DUPLICATE_NAME), false)
        val renamed = playlist.copy(name = name, updatedAt = System.currentTimeMillis())
        playlists[id] = renamed
        return ResultPair(PlaylistUpdated(renamed), true)
    }

    /** Appends the paths not yet in the playlist, in their order. */
    fun addItems(id: String, paths: List<String>): ResultPair {
        val playlist = playlists[id] ?: return ResultPair(PlaylistFailure(PlaylistError.NOT_FOUND), false)
        val present = playlist.items.mapTo(HashSet()) { it.path }
        val added = paths.filter { present.add(it) }.map { PlaylistItem(it, title = File(it).nameWithoutExtension) }
        val updated = playlist.copy(items = playlist.items + added, updatedAt = System.currentTimeMillis())
        playlists[id] = updated
        return ResultPair(PlaylistUpdated(updated), added.isNotEmpty())
    }

    fun removePaths(id: String, paths: List<String>): ResultPair {
        val playlist = playlists[id] ?: return ResultPair(PlaylistFailure(PlaylistError.NOT_FOUND), false)
        val gone = paths.toHashSet()
        val kept = playlist.items.filterNot { it.path in gone }
        val removed = playlist.items.size - kept.size
        if (removed > 0) playlists[id] = playlist.copy(items = kept, updatedAt = System.currentTimeMillis())
        return ResultPair(PathsRemoved(removed), removed > 0)
    }

    private fun save() {
        file.parentFile?.mkdirs()
        val tmp = File(file.path + ".tmp")
        tmp.writeText(json.encodeToString(ListSerializer(PlaylistSerializer), playlists.values.toList()))
        tmp.renameTo(file)
    }
}
