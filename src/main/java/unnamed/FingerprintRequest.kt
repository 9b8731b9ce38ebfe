package unnamed

import com.garmevel.api.routes.`PairedDeviceBlacklistRoutes$PasswordBody$$serializer`
import kotlinx.serialization.Serializable

/**
 * Body of a password-confirmed blacklist action.
 */
@Serializable(with = `PairedDeviceBlacklistRoutes$PasswordBody$$serializer`::class)
data class FingerprintRequest(
    val password: String? = null
)
