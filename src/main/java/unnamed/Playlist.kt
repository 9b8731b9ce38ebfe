package unnamed

import com.garmevel.api.media.PlaylistItemSerializer
import com.garmevel.api.media.PlaylistSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * A named, ordered list of media files.
 */
@Serializable(with = PlaylistSerializer::class)
data class Playlist(
    val id: String = UUID.randomUUID().toString().take(8),
    val name: String = "",
    val items: List<PlaylistItem> = emptyList(),
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
) {
    /** Decoding constructor: seen has bit n set for each element n read; absent ones take their defaults. */
    constructor(seen: Int, id: String?, name: String?, items: List<PlaylistItem>?, createdAt: Long, updatedAt: Long) : this(
        id ?: UUID.randomUUID().toString().take(8),
        name ?: "",
        items ?: emptyList(),
        if (seen and 8 != 0) createdAt else System.currentTimeMillis(),
        if (seen and 0x10 != 0) updatedAt else System.currentTimeMillis()
    )

    companion object {
        /** Element serializers in element order, created on first use. */
        val childSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { String.serializer() },
            lazy { String.serializer() },
            lazy { ListSerializer(PlaylistItemSerializer) },
            lazy { Long.serializer() },
            lazy { Long.serializer() }
        )
    }
}
