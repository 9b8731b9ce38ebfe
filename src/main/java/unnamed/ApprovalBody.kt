package unnamed

import com.garmevel.api.routes.`PairedDeviceApprovalRoutes$RequestBody$$serializer`
import kotlinx.serialization.Serializable

/**
 * Body of an approval request: the pairing session id, the device's public key and its name.
 */
@Serializable(with = `PairedDeviceApprovalRoutes$RequestBody$$serializer`::class)
data class ApprovalBody(
    val sid: String = "",
    val devicePubkey: String = "",
    val deviceName: String? = null
)
