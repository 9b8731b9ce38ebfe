@file:OptIn(InternalSerializationApi::class)

package unnamed

import com.garmevel.api.media.PlaylistItemSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * One playlist entry; path is required, the rest fall back to their defaults.
 */
@Serializable(with = PlaylistItemSerializer::class)
data class PlaylistItem(
    val path: String,
    val title: String = "",
    val artist: String = "",
    val album: String = "",
    val durationMs: Long = 0,
    val addedAt: Long = System.currentTimeMillis()
) {
    /** Decoding constructor: seen has bit n set for each element n read (path 0 ... addedAt 5). */
    constructor(seen: Int, durationMs: Long, addedAt: Long, path: String?, title: String?, artist: String?, album: String?) : this(
        path.orEmpty(),
        title ?: "",
        artist ?: "",
        album ?: "",
        durationMs,
        if (seen and 0x20 != 0) addedAt else System.currentTimeMillis()
    ) {
        if (seen and 1 == 0) throwMissingFieldException(seen, 1, PlaylistItemSerializer.descriptor)
    }
}
