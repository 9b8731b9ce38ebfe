@file:OptIn(InternalSerializationApi::class)

package unnamed

import com.garmevel.util.`PairedDeviceRecord$$serializer`
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * A paired device as stored: fingerprint is required, the rest fall back to their defaults.
 */
@Serializable(with = `PairedDeviceRecord$$serializer`::class)
data class DeviceRecord(
    val fingerprint: String,
    val deviceName: String = "",
    val lastSeen: Long = 0L,
    val createdAt: Long = 0L,
    val hwId: String = "",
    val pubKey: String = "",
    val tokenHash: String = ""
) {
    /** Decoding constructor: seen has bit n set for each element n read (fingerprint 0 ... tokenHash 6). */
    constructor(
        seen: Int, fingerprint: String?, deviceName: String?, lastSeen: Long, createdAt: Long, hwId: String?, pubKey: String?, tokenHash: String?
    ) : this(fingerprint.orEmpty(), deviceName ?: "", lastSeen, createdAt, hwId ?: "", pubKey ?: "", tokenHash ?: "") {
        if (seen and 1 == 0) throwMissingFieldException(seen, 1, `PairedDeviceRecord$$serializer`.descriptor)
    }
}
