@file:OptIn(InternalSerializationApi::class)

package unnamed

import com.garmevel.util.`DownsampledPoint$$serializer`
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * One point of a downsampled history series: bucket time and the average, minimum and maximum in it.
 */
@Serializable(with = `DownsampledPoint$$serializer`::class)
data class DownsampledPoint(
    val t: Long,
    val avg: Double,
    val min: Double,
    val max: Double
) {
    /** Decoding constructor: seen has bit n set for each element n read; all four are required. */
    constructor(seen: Int, t: Long, avg: Double, min: Double, max: Double) : this(t, avg, min, max) {
        if (seen and 0xF != 0xF) throwMissingFieldException(seen, 0xF, `DownsampledPoint$$serializer`.descriptor)
    }
}
