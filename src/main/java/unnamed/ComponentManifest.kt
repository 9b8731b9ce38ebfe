package unnamed

import com.garmevel.api.components.`ComponentManager$ComponentManifest$$serializer`
import kotlinx.serialization.Serializable

/**
 * Manifest of an add-on component; any key may be absent and then stays null.
 */
@Serializable(with = `ComponentManager$ComponentManifest$$serializer`::class)
data class ComponentManifest(
    val upstream: String? = null,
    val version: String? = null,
    val url: String? = null,
    val sha256: String? = null,
    val size: Long? = null,
    val archive: String? = null,
    val entry: String? = null
) {
    /** Decoding constructor: seen has bit n set for each element n read; an absent one is null, its default. */
    constructor(seen: Int, upstream: String?, version: String?, url: String?, sha256: String?, size: Long?, archive: String?, entry: String?) :
        this(upstream, version, url, sha256, size, archive, entry)
}
