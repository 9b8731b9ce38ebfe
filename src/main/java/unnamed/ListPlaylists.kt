package unnamed

import io.ktor.server.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext

internal suspend fun PlaylistManager.listPlaylists(context: PipelineContext<*, *>) {
    val call = context.context as ApplicationCall
    val items = store.getAll()
    // Only the first track of each playlist is looked up. Empty playlists contribute no path.
    val paths = items.mapNotNull { it.items.firstOrNull()?.path }
    // The index lookup is skipped when there are no paths, and every playlist then gets an empty
    // map.
    val meta = if (paths.isNotEmpty()) mediaIndex.lookup(paths) else null
    val playlists = items.map { playlistToMap(it, meta ?: emptyMap()) }
    respondJson(call, mapOf(
        "playlists" to playlists,
        "count" to items.size,
    ))
}
