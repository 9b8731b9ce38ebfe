/*
 * Maps DeviceRecord to and from a seven-element structure named
 * com.garmevel.util.PairedDeviceRecord, with fingerprint required and the rest optional. The
 * descriptor's order sets indices 0 to 6, and childSerializers, deserialize and serialize all
 * follow them. Decoding stores each element in a local, records it in a bitmask and builds the
 * record from the mask and the values. Encoding always writes fingerprint, and writes every other
 * element only when it differs from its default or the format requests defaults.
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
import unnamed.DeviceRecord

object `PairedDeviceRecord$$serializer` : GeneratedSerializer<DeviceRecord> {
    /**
     * The count 7 must match the number of addElement calls. Only fingerprint is flagged
     * non-optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.garmevel.util.PairedDeviceRecord", `PairedDeviceRecord$$serializer`, 7).apply {
        addElement("fingerprint", false)
        addElement("deviceName", true)
        addElement("lastSeen", true)
        addElement("createdAt", true)
        addElement("hwId", true)
        addElement("pubKey", true)
        addElement("tokenHash", true)
    }
    /**
     * Positions line up with descriptor indices: strings at 0, 1, 4, 5 and 6, and longs at 2 and 3
     * for lastSeen and createdAt.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        LongSerializer,
        LongSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer
    )
    
    override fun deserialize(decoder: Decoder): DeviceRecord =
        decoder.beginStructure(descriptor).run {
            var tmp0_fingerprint: String? = null
            var tmp1_deviceName: String? = null
            var tmp2_lastSeen = 0L
            var tmp3_createdAt = 0L
            var tmp4_hwId: String? = null
            var tmp5_pubKey: String? = null
            var tmp6_tokenHash: String? = null
            // Bit n is set when element n is read. Input with only fingerprint, deviceName and
            // lastSeen gives 1 + 2 + 4 = 7, and a complete record gives 127. Absent elements keep
            // their null or 0L starting values.
            val tmpMask = intArrayOf(0)
            var index: Int; 
            // Reads indices until decodeElementIndex returns -1. An index beyond 6 throws
            // UnknownFieldException, and a repeated index overwrites the earlier value.
            while (0.let { index = decodeElementIndex(descriptor); index } != -1) {
                when (index) {
                    0 -> tmp0_fingerprint = decodeStringElement(descriptor, 0).also { tmpMask[0] =
                    tmpMask[0] or (1 shl 0) }
                    1 -> tmp1_deviceName = decodeStringElement(descriptor, 1).also { tmpMask[0] =
                    tmpMask[0] or (1 shl 1) }
                    2 -> tmp2_lastSeen = decodeLongElement(descriptor, 2).also { tmpMask[0] =
                    tmpMask[0] or (1 shl 2) }
                    3 -> tmp3_createdAt = decodeLongElement(descriptor, 3).also { tmpMask[0] =
                    tmpMask[0] or (1 shl 3) }
                    4 -> tmp4_hwId = decodeStringElement(descriptor, 4).also { tmpMask[0] =
                    tmpMask[0] or (1 shl 4) }
                    5 -> tmp5_pubKey = decodeStringElement(descriptor, 5).also { tmpMask[0] =
                    tmpMask[0] or (1 shl 5) }
                    6 -> tmp6_tokenHash = decodeStringElement(descriptor, 6).also { tmpMask[0] =
                    tmpMask[0] or (1 shl 6) }
                    else -> throw UnknownFieldException(index)
                }
            }
            endStructure(descriptor)
            // The mask tells the constructor which fields were present and which take their defaults
            DeviceRecord(
                tmpMask[0],
                tmp0_fingerprint,
                tmp1_deviceName,
                tmp2_lastSeen,
                tmp3_createdAt,
                tmp4_hwId,
                tmp5_pubKey,
                tmp6_tokenHash
            )
        }
    override fun serialize(encoder: Encoder, value: DeviceRecord) =
        encoder.beginStructure(descriptor).run {
            // Fields are read into locals in a different order than they are written, but the
            // encode calls below still run in index order 0 to 6.
            val tmp0_fingerprint = value.fingerprint
            val tmp1_tokenHash = value.tokenHash
            val tmp2_pubKey = value.pubKey
            val tmp3_hwId = value.hwId
            val tmp4_createdAt = value.createdAt
            val tmp5_lastSeen = value.lastSeen
            val tmp6_deviceName = value.deviceName
            encodeStringElement(descriptor, 0, tmp0_fingerprint)
            if (shouldEncodeElementDefault(descriptor, 1) || tmp6_deviceName != """""") {
                encodeStringElement(descriptor, 1, tmp6_deviceName)
            }
            // With default encoding off, a lastSeen of 0L is omitted and any nonzero value is
            // written. createdAt follows the same rule.
            if (shouldEncodeElementDefault(descriptor, 2) || tmp5_lastSeen != 0L) {
                encodeLongElement(descriptor, 2, tmp5_lastSeen)
            }
            if (shouldEncodeElementDefault(descriptor, 3) || tmp4_createdAt != 0L) {
                encodeLongElement(descriptor, 3, tmp4_createdAt)
            }
            // hwId, pubKey, tokenHash and deviceName are each compared with their default literal
            // and skipped when equal, unless defaults are requested.
            if (shouldEncodeElementDefault(descriptor, 4) || tmp3_hwId != """""") {
                encodeStringElement(descriptor, 4, tmp3_hwId)
            }
            if (shouldEncodeElementDefault(descriptor, 5) || tmp2_pubKey != """""") {
                encodeStringElement(descriptor, 5, tmp2_pubKey)
            }
            if (shouldEncodeElementDefault(descriptor, 6) || tmp1_tokenHash != """""") {
                encodeStringElement(descriptor, 6, tmp1_tokenHash)
            }
            endStructure(descriptor)
        }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}
