/*
 * Converts BinaryComponentMeta to and from any kotlinx.serialization format as a six-element
 * structure. The descriptor fixes each element's name, index and optional flag, and
 * childSerializers gives the serializer for each index. deserialize and serialize both address
 * elements by those same indices, so all three must keep the same order. Decoding gathers values
 * into locals plus a presence bitmask before building the object. Encoding always writes id and
 * writes each other element only when it differs from its default or the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package com.garmevel.util

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import unnamed.BinaryComponentMeta

object `BinaryComponentMeta$$serializer` : GeneratedSerializer<BinaryComponentMeta> {
    /**
     * Only id is flagged non-optional (false), so the other five may be absent from input. The
     * count 6 given to the constructor must equal the number of addElement calls.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.garmevel.util.BinaryComponentMeta", `BinaryComponentMeta$$serializer`, 6).apply {
        addElement("id", false)
        addElement("version", true)
        addElement("sha256", true)
        addElement("size", true)
        addElement("source", true)
        addElement("installedAt", true)
    }


    /**
     * Position i must hold the serializer for descriptor element i: strings at 0, 1, 2 and 4, and
     * longs at 3 for size and 5 for installedAt.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        StringSerializer,
        LongSerializer,
        StringSerializer,
        LongSerializer
    )

    override fun deserialize(decoder: Decoder): BinaryComponentMeta =
        decoder.beginStructure(descriptor).run {
            var id: String? = null
            var version: String? = null
            var sha256: String? = null
            var size = 0L
            var installedAt = 0L
            var source: String? = null
            // A one-slot array lets the when branches update the flags. Bit n is set once element
            // n has been read, so input holding id, size and source gives 1 + 8 + 16 = 25.
            val seenMask = intArrayOf(0)
            var finished = false
            while (!finished) {
                // decodeElementIndex yields -1 once the structure has no more elements, and any
                // index outside 0..5 throws UnknownFieldException. A repeated element overwrites
                // the earlier value and leaves its bit set.
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> { id = decodeStringElement(descriptor, 0); seenMask[0] = seenMask[0] or (1 shl 0) }
                    1 -> { version = decodeStringElement(descriptor, 1); seenMask[0] = seenMask[0] or (1 shl 1) }
                    2 -> { sha256 = decodeStringElement(descriptor, 2); seenMask[0] = seenMask[0] or (1 shl 2) }
                    3 -> { size = decodeLongElement(descriptor, 3); seenMask[0] = seenMask[0] or (1 shl 3) }
                    4 -> { source = decodeStringElement(descriptor, 4); seenMask[0] = seenMask[0] or (1 shl 4) }
                    5 -> { installedAt = decodeLongElement(descriptor, 5); seenMask[0] = seenMask[0] or (1 shl 5) }
                    -1 -> finished = true
                    else -> throw UnknownFieldException(index)
                }
            }
            endStructure(descriptor)
            // The mask tells the constructor which fields were present and which take their defaults
            BinaryComponentMeta(seenMask[0], size, installedAt, id, version, sha256, source)
        }

    override fun serialize(encoder: Encoder, value: BinaryComponentMeta) =
        encoder.beginStructure(descriptor).run {
            val tmp0_id = value.id
            val tmp1_installedAt = value.installedAt
            val tmp2_source = value.source
            val tmp3_size = value.size
            val tmp4_sha256 = value.sha256
            val tmp5_version = value.version
            encodeStringElement(descriptor, 0, tmp0_id)
            if (shouldEncodeElementDefault(descriptor, 1) || tmp5_version != """""") {
                encodeStringElement(descriptor, 1, tmp5_version)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || tmp4_sha256 != """""") {
                encodeStringElement(descriptor, 2, tmp4_sha256)
            }
            // With default encoding off, size 0L and source "remote" are left out of the output,
            // while a value such as size 4096L or source "local" is written.
            if (shouldEncodeElementDefault(descriptor, 3) || tmp3_size != 0L) {
                encodeLongElement(descriptor, 3, tmp3_size)
            }
            if (shouldEncodeElementDefault(descriptor, 4) || tmp2_source != """remote""") {
                encodeStringElement(descriptor, 4, tmp2_source)
            }
            if (shouldEncodeElementDefault(descriptor, 5) || tmp1_installedAt != 0L) {
                encodeLongElement(descriptor, 5, tmp1_installedAt)
            }
            endStructure(descriptor)
        }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}
