package unnamed

import com.garmevel.api.update.`UpdateManager$BackendManifest$$serializer`
import kotlinx.serialization.Serializable

/**
 * Backend (APK) update manifest; any key may be absent and then stays null.
 */
@Serializable(with = `UpdateManager$BackendManifest$$serializer`::class)
data class BackendManifest(
    val version: String? = null,
    val changelog: String? = null,
    val apkUrl: String? = null,
    val sha256: String? = null,
    val apkSize: Long? = null
) {
    /** Decoding constructor: seen has bit n set for each element n read; an absent one is null, its default. */
    constructor(seen: Int, version: String?, changelog: String?, apkUrl: String?, sha256: String?, apkSize: Long?) :
        this(version, changelog, apkUrl, sha256, apkSize)
}
