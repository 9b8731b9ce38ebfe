package unnamed

import com.garmevel.api.update.`UpdateManager$FrontendUpdateInfo$$serializer`
import kotlinx.serialization.Serializable

/**
 * Frontend update manifest; any key may be absent and then stays null.
 */
@Serializable(with = `UpdateManager$FrontendUpdateInfo$$serializer`::class)
data class FrontendUpdateInfo(
    val version: String? = null,
    val versionCode: Int? = null,
    val changelog: String? = null,
    val apkUrl: String? = null,
    val sha256: String? = null
) {
    /** Decoding constructor: seen has bit n set for each element n read; versionCode comes before version here. */
    constructor(seen: Int, versionCode: Int?, version: String?, changelog: String?, apkUrl: String?, sha256: String?) :
        this(version, versionCode, changelog, apkUrl, sha256)
}
