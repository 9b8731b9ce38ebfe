package unnamed

import com.garmevel.api.files.StorageSourceConfigSerializer
import kotlinx.serialization.Serializable

/**
 * A remote storage source (SMB, FTP, WebDAV, S3, ...) and how to reach it.
 */
@Serializable(with = StorageSourceConfigSerializer::class)
data class StorageSource(
    val id: String = "",
    val label: String = "",
    val protocol: String = "",
    val host: String = "",
    val port: Int = 0,
    val username: String = "",
    val password: String = "",
    val basePath: String = "/",
    val useTls: Boolean = false,
    val passive: Boolean = true,
    val encoding: String = "UTF-8",
    val trustAllCerts: Boolean = false,
    val domain: String = "",
    val share: String = "",
    val bucket: String = "",
    val region: String = "us-east-1",
    val endpoint: String = "",
    val pathStyle: Boolean = true,
    val timeoutSec: Int = 15,
    val enabled: Boolean = true
) {
    /** Decoding constructor: seen has bit n set for each element n read; absent ones take their defaults. */
    constructor(
        seen: Int, id: String?, label: String?, protocol: String?, host: String?, port: Int, username: String?, password: String?,
        basePath: String?, useTls: Boolean, passive: Boolean, encoding: String?, trustAllCerts: Boolean, domain: String?, share: String?,
        bucket: String?, region: String?, endpoint: String?, pathStyle: Boolean, timeoutSec: Int, enabled: Boolean
    ) : this(
        id ?: "", label ?: "", protocol ?: "", host ?: "", port, username ?: "", password ?: "",
        basePath ?: "/", useTls, if (seen and 0x200 != 0) passive else true, encoding ?: "UTF-8", trustAllCerts, domain ?: "", share ?: "",
        bucket ?: "", region ?: "us-east-1", endpoint ?: "", if (seen and 0x20000 != 0) pathStyle else true,
        if (seen and 0x40000 != 0) timeoutSec else 15, if (seen and 0x80000 != 0) enabled else true
    )
}
