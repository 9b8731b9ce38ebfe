package unnamed

import com.garmevel.api.routes.`PairedDevicesRoutes$DeleteBody$$serializer`
import kotlinx.serialization.Serializable

/**
 * Body of a paired-device delete request.
 */
@Serializable(with = `PairedDevicesRoutes$DeleteBody$$serializer`::class)
data class DeleteBody(
    val password: String? = null
)
