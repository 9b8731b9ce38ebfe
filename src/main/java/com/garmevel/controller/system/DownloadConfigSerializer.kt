// The plugin-generated descriptor and primitive serializers of kotlinx.serialization are @PublishedApi internal.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package com.garmevel.controller.system

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.FloatSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import unnamed.DownloadConfig

/**
 * Converts DownloadConfig objects to and from kotlinx.serialization encoders and decoders through
 * a 29-element descriptor. One shared index ties together each element's name, its child
 * serializer, its encode branch and its decode case. serialize reads every property, opens a
 * structure, and writes an element only when the format asks for defaults or the value differs
 * from a hard-coded default. deserialize accepts elements in any order, records each one it sees
 * as a bit in a single Int mask, then builds a DownloadConfig and sets every property from either
 * the decoded value or the same default literal. Each default is written twice, once in serialize
 * and once in deserialize, and the two copies must stay equal for a value to survive a round trip.
 */
object `DownloadManager$DownloadConfig$$serializer` : GeneratedSerializer<Any?> {
    /**
     * The count 29 must equal the number of addElement calls, the size of childSerializers and the
     * number of mask bits used in deserialize. The serial name is a fixed string; it does not
     * follow the name of the Kotlin class this decodes into. Every element is marked optional, so
     * a decoder accepts input that is missing any of them.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.garmevel.controller.system.DownloadManager.DownloadConfig", this, 29).apply {
        // An element's index is its position in this call sequence, starting at 0. Inserting or
        // reordering an element shifts every later index, and that change must be repeated in
        // childSerializers, serialize and deserialize.
        addElement("maxConcurrent", isOptional = true)
        addElement("maxConnectionsPerServer", isOptional = true)
        addElement("globalSpeedLimit", isOptional = true)
        addElement("perTaskSpeedLimit", isOptional = true)
        addElement("saveDir", isOptional = true)
        addElement("splitCount", isOptional = true)
        addElement("maxOverallUploadLimit", isOptional = true)
        addElement("btSeedRatio", isOptional = true)
        addElement("btMaxPeers", isOptional = true)
        addElement("btEnableDht", isOptional = true)
        addElement("btEnableLpd", isOptional = true)
        addElement("disableIpv6", isOptional = true)
        addElement("checkCertificate", isOptional = true)
        addElement("maxTries", isOptional = true)
        addElement("retryWait", isOptional = true)
        addElement("btTrackerAutoUpdate", isOptional = true)
        addElement("btTrackerUpdateIntervalHours", isOptional = true)
        addElement("btTrackerSourceUrl", isOptional = true)
        addElement("btTrackerCustomList", isOptional = true)
        addElement("smartThrottle", isOptional = true)
        addElement("throttleTempWarn", isOptional = true)
        addElement("throttleTempCritical", isOptional = true)
        addElement("throttleCpuWarn", isOptional = true)
        addElement("throttleCpuCritical", isOptional = true)
        addElement("throttleBatteryWarn", isOptional = true)
        addElement("throttleBatteryCritical", isOptional = true)
        addElement("throttleMemoryWarn", isOptional = true)
        addElement("throttleMemoryCritical", isOptional = true)
        addElement("onlyDownloadWhenCharging", isOptional = true)
    }

    /**
     * Serializers are listed in descriptor index order and must match the encode call used for
     * that index. For example, index 2 is LongSerializer because serialize writes globalSpeedLimit
     * with encodeLongElement. Array(29) only passes indices 0 to 28, so the else branch is not
     * reached from here.
     */
    override fun childSerializers(): Array<KSerializer<*>> = Array(29) {
        when (it) {
            0 -> IntSerializer
            1 -> IntSerializer
            2 -> LongSerializer
            3 -> LongSerializer
            4 -> StringSerializer
            5 -> IntSerializer
            6 -> LongSerializer
            // btSeedRatio (index 7) and the two temperature thresholds (indices 20 and 21) are the
            // only Float elements. Their encode and decode calls use the Float variants.
            7 -> FloatSerializer
            8 -> IntSerializer
            9 -> BooleanSerializer
            10 -> BooleanSerializer
            11 -> BooleanSerializer
            12 -> BooleanSerializer
            13 -> IntSerializer
            14 -> IntSerializer
            15 -> BooleanSerializer
            16 -> IntSerializer
            17 -> StringSerializer
            18 -> StringSerializer
            19 -> BooleanSerializer
            20 -> FloatSerializer
            21 -> FloatSerializer
            22 -> IntSerializer
            23 -> IntSerializer
            24 -> IntSerializer
            25 -> IntSerializer
            26 -> IntSerializer
            27 -> IntSerializer
            28 -> BooleanSerializer
            else -> error("unexpected element id: $it")
        }
    }

    /**
     * The serialized class has no type parameters, so the array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY

    /**
     * The `as` cast throws for any value that is not a DownloadConfig before beginStructure is
     * called, so nothing has been written when it fails.
     */
    override fun serialize(encoder: Encoder, value: Any?) {
        value as DownloadConfig
        // Every property is read into a local first. The locals are then written strictly in index
        // order between beginStructure and endStructure.
        val maxConcurrent: Int = value.maxConcurrent
        val maxConnectionsPerServer: Int = value.maxConnectionsPerServer
        val globalSpeedLimit: Long = value.globalSpeedLimit
        val perTaskSpeedLimit: Long = value.perTaskSpeedLimit
        val saveDir: String = value.saveDir
        val splitCount: Int = value.splitCount
        val maxOverallUploadLimit: Long = value.maxOverallUploadLimit
        val btSeedRatio: Float = value.btSeedRatio
        val btMaxPeers: Int = value.btMaxPeers
        val btEnableDht: Boolean = value.btEnableDht
        val btEnableLpd: Boolean = value.btEnableLpd
        val disableIpv6: Boolean = value.disableIpv6
        val checkCertificate: Boolean = value.checkCertificate
        val maxTries: Int = value.maxTries
        val retryWait: Int = value.retryWait
        val btTrackerAutoUpdate: Boolean = value.btTrackerAutoUpdate
        val btTrackerUpdateIntervalHours: Int = value.btTrackerUpdateIntervalHours
        val btTrackerSourceUrl: String = value.btTrackerSourceUrl
        val btTrackerCustomList: String = value.btTrackerCustomList
        val smartThrottle: Boolean = value.smartThrottle
        val throttleTempWarn: Float = value.throttleTempWarn
        val throttleTempCritical: Float = value.throttleTempCritical
        val throttleCpuWarn: Int = value.throttleCpuWarn
        val throttleCpuCritical: Int = value.throttleCpuCritical
        val throttleBatteryWarn: Int = value.throttleBatteryWarn
        val throttleBatteryCritical: Int = value.throttleBatteryCritical
        val throttleMemoryWarn: Int = value.throttleMemoryWarn
        val throttleMemoryCritical: Int = value.throttleMemoryCritical
        val onlyDownloadWhenCharging: Boolean = value.onlyDownloadWhenCharging
        // The composite encoder returned here receives every element write. It must be closed with
        // endStructure after the last one.
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        // The same rule applies to each element below: write it when shouldEncodeElementDefault
        // says defaults must be encoded, or when the value differs from its default. With a format
        // that skips defaults, maxConcurrent 3 produces no output and 5 is written. The default 3
        // must match the value deserialize fills in when bit 0x1 is clear.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || maxConcurrent != 3) {
            compositeEncoder.encodeIntElement(descriptor, 0, maxConcurrent)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || maxConnectionsPerServer != 4) {
            compositeEncoder.encodeIntElement(descriptor, 1, maxConnectionsPerServer)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || globalSpeedLimit != 0L) {
            compositeEncoder.encodeLongElement(descriptor, 2, globalSpeedLimit)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || perTaskSpeedLimit != 0L) {
            compositeEncoder.encodeLongElement(descriptor, 3, perTaskSpeedLimit)
        }
        // String defaults are compared by content with !=. Any saveDir other than the fixed
        // default path is written.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || saveDir != "/storage/emulated/0/Download/UFI-AXIS/Download") {
            compositeEncoder.encodeStringElement(descriptor, 4, saveDir)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || splitCount != 4) {
            compositeEncoder.encodeIntElement(descriptor, 5, splitCount)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 6) || maxOverallUploadLimit != 0L) {
            compositeEncoder.encodeLongElement(descriptor, 6, maxOverallUploadLimit)
        }
        // The Float is compared to its default 1.0 with compareTo. With defaults skipped, a ratio
        // of exactly 1.0 is left out and 1.5 is written.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 7) || btSeedRatio.compareTo(1.0f) != 0) {
            compositeEncoder.encodeFloatElement(descriptor, 7, btSeedRatio)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 8) || btMaxPeers != 50) {
            compositeEncoder.encodeIntElement(descriptor, 8, btMaxPeers)
        }
        // For Booleans whose default is true, the check is the negated value. btEnableDht = false
        // is written, while true is omitted unless defaults are forced.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 9) || !btEnableDht) {
            compositeEncoder.encodeBooleanElement(descriptor, 9, btEnableDht)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 10) || !btEnableLpd) {
            compositeEncoder.encodeBooleanElement(descriptor, 10, btEnableLpd)
        }
        // disableIpv6 defaults to true, which matches what deserialize fills in when bit 0x800 is
        // clear, so it is written only when false.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 11) || !disableIpv6) {
            compositeEncoder.encodeBooleanElement(descriptor, 11, disableIpv6)
        }
        // checkCertificate defaults to false, so the plain value is the condition and the element
        // is written only when true.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 12) || checkCertificate) {
            compositeEncoder.encodeBooleanElement(descriptor, 12, checkCertificate)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 13) || maxTries != 5) {
            compositeEncoder.encodeIntElement(descriptor, 13, maxTries)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 14) || retryWait != 3) {
            compositeEncoder.encodeIntElement(descriptor, 14, retryWait)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 15) || !btTrackerAutoUpdate) {
            compositeEncoder.encodeBooleanElement(descriptor, 15, btTrackerAutoUpdate)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 16) || btTrackerUpdateIntervalHours != 24) {
            compositeEncoder.encodeIntElement(descriptor, 16, btTrackerUpdateIntervalHours)
        }
        // The tracker source is written only when it differs from the default string that
        // deserialize restores when bit 0x20000 is clear.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 17) || btTrackerSourceUrl != "https://cf.trackerslist.com/best_aria2.txt") {
            compositeEncoder.encodeStringElement(descriptor, 17, btTrackerSourceUrl)
        }
        // The custom tracker list defaults to empty, so any non-empty text is written.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 18) || btTrackerCustomList != "") {
            compositeEncoder.encodeStringElement(descriptor, 18, btTrackerCustomList)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 19) || !smartThrottle) {
            compositeEncoder.encodeBooleanElement(descriptor, 19, smartThrottle)
        }
        // The temperature thresholds default to 75.0 and 85.0. The CPU, battery and memory
        // thresholds that follow are Ints with their own literal defaults.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 20) || throttleTempWarn.compareTo(75.0f) != 0) {
            compositeEncoder.encodeFloatElement(descriptor, 20, throttleTempWarn)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 21) || throttleTempCritical.compareTo(85.0f) != 0) {
            compositeEncoder.encodeFloatElement(descriptor, 21, throttleTempCritical)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 22) || throttleCpuWarn != 60) {
            compositeEncoder.encodeIntElement(descriptor, 22, throttleCpuWarn)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 23) || throttleCpuCritical != 85) {
            compositeEncoder.encodeIntElement(descriptor, 23, throttleCpuCritical)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 24) || throttleBatteryWarn != 30) {
            compositeEncoder.encodeIntElement(descriptor, 24, throttleBatteryWarn)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 25) || throttleBatteryCritical != 15) {
            compositeEncoder.encodeIntElement(descriptor, 25, throttleBatteryCritical)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 26) || throttleMemoryWarn != 75) {
            compositeEncoder.encodeIntElement(descriptor, 26, throttleMemoryWarn)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 27) || throttleMemoryCritical != 90) {
            compositeEncoder.encodeIntElement(descriptor, 27, throttleMemoryCritical)
        }
        // Like checkCertificate, this defaults to false and is written only when true, unless
        // defaults are forced.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 28) || onlyDownloadWhenCharging) {
            compositeEncoder.encodeBooleanElement(descriptor, 28, onlyDownloadWhenCharging)
        }
        // Closes the structure opened before the first element. It must run after all 29
        // conditional writes.
        compositeEncoder.endStructure(descriptor)
    }

    /**
     * Calls decodeElementIndex until it returns DECODE_DONE, stores each element in a local and
     * sets bit (1 shl index) in bitMask0. It then fills a new DownloadConfig, using the decoded
     * value where the bit is set and the default otherwise. For example, input holding only
     * maxTries = 7 sets only 0x2000, so maxTries becomes 7 and the other 28 properties get their
     * defaults.
     */
    override fun deserialize(decoder: Decoder): Any? {
        // This local shadows the descriptor property, so every call below uses the same instance.
        val descriptor: SerialDescriptor = descriptor
        val codec = decoder.beginStructure(descriptor)
        // One Int is enough because the 29 bits, 0x1 through 0x10000000, fit in 32. Adding
        // elements beyond 32 would need a second mask.
        var bitMask0 = 0
        // These placeholder zeros, falses and nulls are read only when the matching mask bit shows
        // that the element was decoded.
        var maxConcurrent: Int = 0
        var maxConnectionsPerServer: Int = 0
        var globalSpeedLimit: Long = 0L
        var perTaskSpeedLimit: Long = 0L
        // String locals start as null. decodeStringElement returns a non-null String, so once a
        // string's bit is set its local holds a value.
        var saveDir: String? = null
        var splitCount: Int = 0
        var maxOverallUploadLimit: Long = 0L
        var btSeedRatio: Float = 0.0f
        var btMaxPeers: Int = 0
        var btEnableDht: Boolean = false
        var btEnableLpd: Boolean = false
        var disableIpv6: Boolean = false
        var checkCertificate: Boolean = false
        var maxTries: Int = 0
        var retryWait: Int = 0
        var btTrackerAutoUpdate: Boolean = false
        var btTrackerUpdateIntervalHours: Int = 0
        var btTrackerSourceUrl: String? = null
        var btTrackerCustomList: String? = null
        var smartThrottle: Boolean = false
        var throttleTempWarn: Float = 0.0f
        var throttleTempCritical: Float = 0.0f
        var throttleCpuWarn: Int = 0
        var throttleCpuCritical: Int = 0
        var throttleBatteryWarn: Int = 0
        var throttleBatteryCritical: Int = 0
        var throttleMemoryWarn: Int = 0
        var throttleMemoryCritical: Int = 0
        var onlyDownloadWhenCharging: Boolean = false
        var running = true
        while (running) {
            // Elements can arrive in any order. If a format yields the same index twice, the later
            // value overwrites the earlier one and the bit simply stays set.
            when (val index = codec.decodeElementIndex(descriptor)) {
                // Ends the loop. From this point the mask lists exactly the elements that appeared
                // in the input.
                CompositeDecoder.DECODE_DONE -> running = false
                0 -> {
                    maxConcurrent = codec.decodeIntElement(descriptor, 0)
                    // Each bit equals 1 shl index. Index 0 gives 0x1, index 4 gives 0x10 and index
                    // 28 gives 0x10000000.
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    maxConnectionsPerServer = codec.decodeIntElement(descriptor, 1)
                    bitMask0 = bitMask0 or 0x2
                }
                2 -> {
                    globalSpeedLimit = codec.decodeLongElement(descriptor, 2)
                    bitMask0 = bitMask0 or 0x4
                }
                3 -> {
                    perTaskSpeedLimit = codec.decodeLongElement(descriptor, 3)
                    bitMask0 = bitMask0 or 0x8
                }
                4 -> {
                    saveDir = codec.decodeStringElement(descriptor, 4)
                    bitMask0 = bitMask0 or 0x10
                }
                5 -> {
                    splitCount = codec.decodeIntElement(descriptor, 5)
                    bitMask0 = bitMask0 or 0x20
                }
                6 -> {
                    maxOverallUploadLimit = codec.decodeLongElement(descriptor, 6)
                    bitMask0 = bitMask0 or 0x40
                }
                7 -> {
                    btSeedRatio = codec.decodeFloatElement(descriptor, 7)
                    bitMask0 = bitMask0 or 0x80
                }
                8 -> {
                    btMaxPeers = codec.decodeIntElement(descriptor, 8)
                    bitMask0 = bitMask0 or 0x100
                }
                9 -> {
                    btEnableDht = codec.decodeBooleanElement(descriptor, 9)
                    bitMask0 = bitMask0 or 0x200
                }
                10 -> {
                    btEnableLpd = codec.decodeBooleanElement(descriptor, 10)
                    bitMask0 = bitMask0 or 0x400
                }
                11 -> {
                    disableIpv6 = codec.decodeBooleanElement(descriptor, 11)
                    bitMask0 = bitMask0 or 0x800
                }
                12 -> {
                    checkCertificate = codec.decodeBooleanElement(descriptor, 12)
                    bitMask0 = bitMask0 or 0x1000
                }
                13 -> {
                    maxTries = codec.decodeIntElement(descriptor, 13)
                    bitMask0 = bitMask0 or 0x2000
                }
                14 -> {
                    retryWait = codec.decodeIntElement(descriptor, 14)
                    bitMask0 = bitMask0 or 0x4000
                }
                15 -> {
                    btTrackerAutoUpdate = codec.decodeBooleanElement(descriptor, 15)
                    bitMask0 = bitMask0 or 0x8000
                }
                16 -> {
                    btTrackerUpdateIntervalHours = codec.decodeIntElement(descriptor, 16)
                    bitMask0 = bitMask0 or 0x10000
                }
                17 -> {
                    btTrackerSourceUrl = codec.decodeStringElement(descriptor, 17)
                    bitMask0 = bitMask0 or 0x20000
                }
                18 -> {
                    btTrackerCustomList = codec.decodeStringElement(descriptor, 18)
                    bitMask0 = bitMask0 or 0x40000
                }
                19 -> {
                    smartThrottle = codec.decodeBooleanElement(descriptor, 19)
                    bitMask0 = bitMask0 or 0x80000
                }
                20 -> {
                    throttleTempWarn = codec.decodeFloatElement(descriptor, 20)
                    bitMask0 = bitMask0 or 0x100000
                }
                21 -> {
                    throttleTempCritical = codec.decodeFloatElement(descriptor, 21)
                    bitMask0 = bitMask0 or 0x200000
                }
                22 -> {
                    throttleCpuWarn = codec.decodeIntElement(descriptor, 22)
                    bitMask0 = bitMask0 or 0x400000
                }
                23 -> {
                    throttleCpuCritical = codec.decodeIntElement(descriptor, 23)
                    bitMask0 = bitMask0 or 0x800000
                }
                24 -> {
                    throttleBatteryWarn = codec.decodeIntElement(descriptor, 24)
                    bitMask0 = bitMask0 or 0x1000000
                }
                25 -> {
                    throttleBatteryCritical = codec.decodeIntElement(descriptor, 25)
                    bitMask0 = bitMask0 or 0x2000000
                }
                26 -> {
                    throttleMemoryWarn = codec.decodeIntElement(descriptor, 26)
                    bitMask0 = bitMask0 or 0x4000000
                }
                27 -> {
                    throttleMemoryCritical = codec.decodeIntElement(descriptor, 27)
                    bitMask0 = bitMask0 or 0x8000000
                }
                28 -> {
                    onlyDownloadWhenCharging = codec.decodeBooleanElement(descriptor, 28)
                    bitMask0 = bitMask0 or 0x10000000
                }
                else -> {
                    // An index outside 0 to 28 stops decoding with UnknownFieldException carrying
                    // that index, and no config is returned.
                    throw UnknownFieldException(index)
                }
            }
        }
        // endStructure is called after DECODE_DONE and before the object is built, so a decoding
        // failure here also means no config is returned.
        codec.endStructure(descriptor)
        // The object comes from the no-argument constructor. All 29 properties are then assigned
        // below, so the result does not depend on the values the constructor sets.
        val config = DownloadConfig()
        // A clear bit means the element was absent. The default 3 used here is the same value
        // serialize compares against.
        if ((bitMask0 and 0x1) == 0) {
            config.maxConcurrent = 3
        } else {
            config.maxConcurrent = maxConcurrent
        }
        if ((bitMask0 and 0x2) == 0) {
            config.maxConnectionsPerServer = 4
        } else {
            config.maxConnectionsPerServer = maxConnectionsPerServer
        }
        if ((bitMask0 and 0x4) == 0) {
            config.globalSpeedLimit = 0L
        } else {
            config.globalSpeedLimit = globalSpeedLimit
        }
        if ((bitMask0 and 0x8) == 0) {
            config.perTaskSpeedLimit = 0L
        } else {
            config.perTaskSpeedLimit = perTaskSpeedLimit
        }
        if ((bitMask0 and 0x10) == 0) {
            // This is the same fixed path serialize omits, so an absent saveDir comes back as that
            // path.
            config.saveDir = "/storage/emulated/0/Download/UFI-AXIS/Download"
        } else {
            // Bit 0x10 is set only after decodeStringElement assigned saveDir, so the !! is never
            // applied to the initial null.
            config.saveDir = saveDir!!
        }
        if ((bitMask0 and 0x20) == 0) {
            config.splitCount = 4
        } else {
            config.splitCount = splitCount
        }
        if ((bitMask0 and 0x40) == 0) {
            config.maxOverallUploadLimit = 0L
        } else {
            config.maxOverallUploadLimit = maxOverallUploadLimit
        }
        if ((bitMask0 and 0x80) == 0) {
            config.btSeedRatio = 1.0f
        } else {
            config.btSeedRatio = btSeedRatio
        }
        if ((bitMask0 and 0x100) == 0) {
            config.btMaxPeers = 50
        } else {
            config.btMaxPeers = btMaxPeers
        }
        // An absent element restores true for btEnableDht, btEnableLpd, disableIpv6,
        // btTrackerAutoUpdate and smartThrottle. This matches the negated checks in serialize.
        if ((bitMask0 and 0x200) == 0) {
            config.btEnableDht = true
        } else {
            config.btEnableDht = btEnableDht
        }
        if ((bitMask0 and 0x400) == 0) {
            config.btEnableLpd = true
        } else {
            config.btEnableLpd = btEnableLpd
        }
        if ((bitMask0 and 0x800) == 0) {
            config.disableIpv6 = true
        } else {
            config.disableIpv6 = disableIpv6
        }
        // checkCertificate and onlyDownloadWhenCharging are the Booleans that default to false
        // when absent.
        if ((bitMask0 and 0x1000) == 0) {
            config.checkCertificate = false
        } else {
            config.checkCertificate = checkCertificate
        }
        if ((bitMask0 and 0x2000) == 0) {
            config.maxTries = 5
        } else {
            config.maxTries = maxTries
        }
        if ((bitMask0 and 0x4000) == 0) {
            config.retryWait = 3
        } else {
            config.retryWait = retryWait
        }
        if ((bitMask0 and 0x8000) == 0) {
            config.btTrackerAutoUpdate = true
        } else {
            config.btTrackerAutoUpdate = btTrackerAutoUpdate
        }
        if ((bitMask0 and 0x10000) == 0) {
            config.btTrackerUpdateIntervalHours = 24
        } else {
            config.btTrackerUpdateIntervalHours = btTrackerUpdateIntervalHours
        }
        if ((bitMask0 and 0x20000) == 0) {
            // An absent tracker source gets the same default string that serialize leaves out.
            config.btTrackerSourceUrl = "https://cf.trackerslist.com/best_aria2.txt"
        } else {
            config.btTrackerSourceUrl = btTrackerSourceUrl!!
        }
        // An absent custom list becomes the empty string, matching the check in serialize.
        if ((bitMask0 and 0x40000) == 0) {
            config.btTrackerCustomList = ""
        } else {
            config.btTrackerCustomList = btTrackerCustomList!!
        }
        if ((bitMask0 and 0x80000) == 0) {
            config.smartThrottle = true
        } else {
            config.smartThrottle = smartThrottle
        }
        if ((bitMask0 and 0x100000) == 0) {
            config.throttleTempWarn = 75.0f
        } else {
            config.throttleTempWarn = throttleTempWarn
        }
        if ((bitMask0 and 0x200000) == 0) {
            config.throttleTempCritical = 85.0f
        } else {
            config.throttleTempCritical = throttleTempCritical
        }
        if ((bitMask0 and 0x400000) == 0) {
            config.throttleCpuWarn = 60
        } else {
            config.throttleCpuWarn = throttleCpuWarn
        }
        if ((bitMask0 and 0x800000) == 0) {
            config.throttleCpuCritical = 85
        } else {
            config.throttleCpuCritical = throttleCpuCritical
        }
        if ((bitMask0 and 0x1000000) == 0) {
            config.throttleBatteryWarn = 30
        } else {
            config.throttleBatteryWarn = throttleBatteryWarn
        }
        if ((bitMask0 and 0x2000000) == 0) {
            config.throttleBatteryCritical = 15
        } else {
            config.throttleBatteryCritical = throttleBatteryCritical
        }
        if ((bitMask0 and 0x4000000) == 0) {
            config.throttleMemoryWarn = 75
        } else {
            config.throttleMemoryWarn = throttleMemoryWarn
        }
        if ((bitMask0 and 0x8000000) == 0) {
            config.throttleMemoryCritical = 90
        } else {
            config.throttleMemoryCritical = throttleMemoryCritical
        }
        if ((bitMask0 and 0x10000000) == 0) {
            config.onlyDownloadWhenCharging = false
        } else {
            config.onlyDownloadWhenCharging = onlyDownloadWhenCharging
        }
        // The config is returned as Any? to fit GeneratedSerializer<Any?>, so callers cast it back
        // to DownloadConfig.
        return config
    }
}
