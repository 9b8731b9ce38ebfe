package unnamed

import com.garmevel.api.routes.`PairedDeviceBlacklistRoutes$BlockBody$$serializer`
import kotlinx.serialization.Serializable

/**
 * Body of a blacklist block request.
 */
@Serializable(with = `PairedDeviceBlacklistRoutes$BlockBody$$serializer`::class)
data class BlockRequest(
    val fingerprint: String? = null,
    val hwId: String? = null,
    val name: String? = null,
    val reason: String? = null,
    val password: String? = null
)
