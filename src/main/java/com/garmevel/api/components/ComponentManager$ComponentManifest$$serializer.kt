/*
 * Converts ComponentManifest to and from a structured format such as JSON, treating it as seven
 * optional nullable fields addressed by index 0 to 6. deserialize loops over the element indices
 * the decoder reports, stores each decoded value and sets one bit per field in a mask, then passes
 * the mask and values to the ComponentManifest constructor. serialize writes fields in the same
 * index order. Both use serialDescriptor, so its element order must match the when branches,
 * childSerializers and the encode calls, or values land in the wrong fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package com.garmevel.api.components

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.json.JsonNames
import unnamed.ComponentManifest

/**
 * A singleton object, so every caller shares one descriptor instance.
 */
object `ComponentManager$ComponentManifest$$serializer` : GeneratedSerializer<ComponentManifest> {

    override fun deserialize(decoder: Decoder): ComponentManifest {
        // Every local starts as null, so a field whose key never appears stays null and its bit in
        // seen stays clear.
        var upstream = null as String?
        var version = null as String?
        var url = null as String?
        var sha256 = null as String?
        var size = null as Long?
        var archive = null as String?
        var entry = null as String?
        // Bit mask of the elements read from the input
        var seen = 0
        // The loop ends only when decodeElementIndex returns -1, the library's marker for no more
        // elements.
        var reading = true
        val descriptor = serialDescriptor
        val input = decoder.beginStructure(descriptor)
        while (reading) {
            // The index is the element's position in serialDescriptor, not its order in the input,
            // so keys may arrive in any order.
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                -1 -> reading = false

                0 -> {
                    // The current value is passed back as the previous value; if the same key
                    // appears twice, the later value is the one kept.
                    upstream = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), upstream) as String?
                    seen = seen or 1
                }

                1 -> {
                    version = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(), version) as String?
                    seen = seen or 2
                }

                2 -> {
                    url = input.decodeNullableSerializableElement(descriptor, 2, String.serializer(), url) as String?
                    seen = seen or 4
                }

                3 -> {
                    sha256 = input.decodeNullableSerializableElement(descriptor, 3, String.serializer(), sha256) as String?
                    seen = seen or 8
                }

                4 -> {
                    // Only this branch reads a Long; a non-numeric value here fails inside the
                    // decoder rather than in this method.
                    size = input.decodeNullableSerializableElement(descriptor, 4, Long.serializer(), size) as Long?
                    seen = seen or 16
                }

                5 -> {
                    archive = input.decodeNullableSerializableElement(descriptor, 5, String.serializer(), archive) as String?
                    seen = seen or 32
                }

                6 -> {
                    entry = input.decodeNullableSerializableElement(descriptor, 6, String.serializer(), entry) as String?
                    seen = seen or 64
                }

                else -> {
                    // Any index other than -1 through 6 throws at once, without reaching
                    // input.endStructure(descriptor).
                    throw UnknownFieldException(index)
                }
            }
        }
        // endStructure is reached only after normal termination, letting the decoder check and
        // consume the closing of the object.
        input.endStructure(descriptor)
        // Example: input {"version":"1.2","apkSize":10} yields seen = 2 or 16 = 18, version "1.2",
        // size 10, and the other five fields null.
        val manifest = ComponentManifest(
            seen,
            upstream,
            version,
            url,
            sha256,
            size,
            archive,
            entry
        )
        return manifest
    }

    @JvmField
    val serialDescriptor: SerialDescriptor = run {
        // Seven elements are declared, matching indices 0 to 6 used in deserialize and serialize.
        val descriptor = PluginGeneratedSerialDescriptor(
            "com.garmevel.api.components.ComponentManager.ComponentManifest",
            this,
            7
        )
        // Passing true marks each element optional, so a missing key is not an error during
        // decoding.
        descriptor.addElement("upstream", true)
        descriptor.addElement("version", true)
        // pushAnnotation attaches to the element added just before it, so this JsonNames gives
        // "version" the alternative key "versionName"; swapping these two lines would move the
        // name onto another field.
        descriptor.pushAnnotation(JsonNames("versionName"))
        descriptor.addElement("url", true)
        descriptor.pushAnnotation(JsonNames("apkUrl"))
        descriptor.addElement("sha256", true)
        descriptor.pushAnnotation(JsonNames("apkSha256"))
        descriptor.addElement("size", true)
        descriptor.pushAnnotation(JsonNames("apkSize"))
        descriptor.addElement("archive", true)
        descriptor.addElement("entry", true)
        descriptor
    }

    /**
     * Entries follow the same index order; only size, at index 4, uses Long.serializer().
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Long.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable
        )
    }

    override fun serialize(encoder: Encoder, value: ComponentManifest) {
        // The local named self holds the manifest being written; its fields are read in index
        // order below.
        val self = value as ComponentManifest
        val descriptor = serialDescriptor
        val output = encoder.beginStructure(descriptor)
        // A null field is written only when shouldEncodeElementDefault is true, while a non-null field
        // is always written; the same rule repeats for all seven fields.
        if (output.shouldEncodeElementDefault(descriptor, 0)
            || self.upstream != null
        ) {
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), self.upstream)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1)
            || self.version != null
        ) {
            output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), self.version)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2)
            || self.url != null
        ) {
            output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), self.url)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3)
            || self.sha256 != null
        ) {
            output.encodeNullableSerializableElement(descriptor, 3, String.serializer(), self.sha256)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4)
            || self.size != null
        ) {
            output.encodeNullableSerializableElement(descriptor, 4, Long.serializer(), self.size)
        }
        if (output.shouldEncodeElementDefault(descriptor, 5)
            || self.archive != null
        ) {
            output.encodeNullableSerializableElement(descriptor, 5, String.serializer(), self.archive)
        }
        if (output.shouldEncodeElementDefault(descriptor, 6)
            || self.entry != null
        ) {
            output.encodeNullableSerializableElement(descriptor, 6, String.serializer(), self.entry)
        }
        // Closes the structure opened by beginStructure; output is incomplete without it.
        output.endStructure(descriptor)
    }

    /**
     * ComponentManifest has no type parameters, so this returns the shared empty array.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return EMPTY_SERIALIZER_ARRAY
    }

    /**
     * Returns the same instance deserialize and serialize use, so all three agree on names and
     * indices.
     */
    override val descriptor: SerialDescriptor get() {
        return serialDescriptor
    }
}
