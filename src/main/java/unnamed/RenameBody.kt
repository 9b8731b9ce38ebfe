package unnamed

import com.garmevel.api.routes.`PairedDevicesRoutes$RenameBody$$serializer`
import kotlinx.serialization.Serializable

/**
 * Body of a paired-device rename request.
 */
@Serializable(with = `PairedDevicesRoutes$RenameBody$$serializer`::class)
data class RenameBody(
    val deviceName: String? = null
)
