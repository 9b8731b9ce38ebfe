@file:OptIn(InternalSerializationApi::class)

package unnamed

import com.garmevel.util.`BinaryComponentMeta$$serializer`
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Metadata of an installed binary component; id is required.
 */
@Serializable(with = `BinaryComponentMeta$$serializer`::class)
data class BinaryComponentMeta(
    val id: String,
    val version: String = "",
    val sha256: String = "",
    val size: Long = 0L,
    val source: String = "remote",
    val installedAt: Long = 0L
) {
    /** Decoding constructor: seen has bit n set for each element n read (id 0 ... installedAt 5). */
    constructor(seen: Int, size: Long, installedAt: Long, id: String?, version: String?, sha256: String?, source: String?) :
        this(id.orEmpty(), version ?: "", sha256 ?: "", size, source ?: "remote", installedAt) {
        if (seen and 1 == 0) throwMissingFieldException(seen, 1, `BinaryComponentMeta$$serializer`.descriptor)
    }
}
