package unnamed

import com.garmevel.api.update.`WebUpdateManager$WebVersionManifest$$serializer`
import kotlinx.serialization.Serializable

/**
 * Web frontend version manifest; any key may be absent and then stays null.
 */
@Serializable(with = `WebUpdateManager$WebVersionManifest$$serializer`::class)
data class WebVersionManifest(
    val version: String? = null,
    val apkUrl: String? = null,
    val apkSha256: String? = null,
    val apkSize: Long? = null
) {
    /** Decoding constructor: seen has bit n set for each element n read; an absent one is null, its default. */
    constructor(seen: Int, version: String?, apkUrl: String?, apkSha256: String?, apkSize: Long?) :
        this(version, apkUrl, apkSha256, apkSize)
}
