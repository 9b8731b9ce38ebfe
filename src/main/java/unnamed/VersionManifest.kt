package unnamed

import com.garmevel.api.update.`UpdateManager$VersionManifest$$serializer`
import kotlinx.serialization.Serializable

/**
 * Version manifest of the update source; any key may be absent and then stays null.
 */
@Serializable(with = `UpdateManager$VersionManifest$$serializer`::class)
data class VersionManifest(
    val version: String? = null,
    val apkUrl: String? = null,
    val sha256: String? = null,
    val apkSize: Long? = null
) {
    /** Decoding constructor: seen has bit n set for each element n read; an absent one is null, its default. */
    constructor(seen: Int, version: String?, apkUrl: String?, sha256: String?, apkSize: Long?) :
        this(version, apkUrl, sha256, apkSize)
}
