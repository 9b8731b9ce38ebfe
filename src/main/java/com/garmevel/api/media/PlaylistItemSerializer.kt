/*
 * Converts PlaylistItem values to and from a kotlinx.serialization structure of six elements: four
 * strings and two longs. deserialize gathers elements in whatever order the decoder yields them
 * and passes a bit mask of those it read to the PlaylistItem constructor. serialize always writes
 * path and writes the other five only when they differ from their comparison values or the format
 * asks for defaults. The descriptor's element order fixes the indices both methods use.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garmevel.api.media

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import unnamed.PlaylistItem

@OptIn(InternalSerializationApi::class)
object PlaylistItemSerializer : GeneratedSerializer<PlaylistItem> {
    /**
     * path is the only element added with isOptional false, which marks it as required in the
     * descriptor; the other five may be absent.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.garmevel.api.media.PlaylistItem", this, 6).apply {
            addElement("path", false)
            addElement("title", true)
            addElement("artist", true)
            addElement("album", true)
            addElement("durationMs", true)
            addElement("addedAt", true)
        }

    /**
     * Serializers follow index order: String for path, title, artist and album, then Long for
     * durationMs and addedAt.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Long.serializer(),
            Long.serializer(),
        )
    }

    /**
     * Loops over element indices until -1, recording each one it reads in the mask; an index
     * outside 0..5 throws UnknownFieldException.
     */
    override fun deserialize(decoder: Decoder): PlaylistItem {
        var path: String? = null
        var title: String? = null
        var artist: String? = null
        var album: String? = null
        var durationMs: Long = 0
        var addedAt: Long = 0

        val composite: CompositeDecoder = decoder.beginStructure(descriptor)
        var cycle: Int = 1
        // Bit n is set when element n is decoded, so input with only path and durationMs gives
        // 0x01 or 0x10 = 0x11.
        var read: Int = 0

        while (cycle != 0) {
            when (val codec_element = composite.decodeElementIndex(descriptor)) {
                -1 -> { cycle = 0 }
                0 -> {
                    path = composite.decodeStringElement(descriptor, 0)
                    read = read or 0x00000001
                }
                1 -> {
                    title = composite.decodeStringElement(descriptor, 1)
                    read = read or 0x00000002
                }
                2 -> {
                    artist = composite.decodeStringElement(descriptor, 2)
                    read = read or 0x00000004
                }
                3 -> {
                    album = composite.decodeStringElement(descriptor, 3)
                    read = read or 0x00000008
                }
                4 -> {
                    durationMs = composite.decodeLongElement(descriptor, 4)
                    read = read or 0x00000010
                }
                5 -> {
                    addedAt = composite.decodeLongElement(descriptor, 5)
                    read = read or 0x00000020
                }
                else -> throw UnknownFieldException(codec_element)
            }
        }

        composite.endStructure(descriptor)

        // The constructor takes the mask first, then the two longs, then the four strings, which
        // is a different order from the descriptor's.
        return PlaylistItem(read, durationMs, addedAt, path, title, artist, album)
    }

    override fun serialize(encoder: Encoder, value: PlaylistItem) {
        val path = value.path
        val addedAt = value.addedAt
        val durationMs = value.durationMs
        val album = value.album
        val artist = value.artist
        val title = value.title

        val output: CompositeEncoder = encoder.beginStructure(descriptor)

        // path is written with no default check, which matches its required status in the
        // descriptor.
        output.encodeStringElement(descriptor, 0, path)
        if (output.shouldEncodeElementDefault(descriptor, 1) || title != "") {
            output.encodeStringElement(descriptor, 1, title)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || artist != "") {
            output.encodeStringElement(descriptor, 2, artist)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || album != "") {
            output.encodeStringElement(descriptor, 3, album)
        }
        // durationMs is left out at 0L unless defaults are requested.
        if (output.shouldEncodeElementDefault(descriptor, 4) || durationMs != 0L) {
            output.encodeLongElement(descriptor, 4, durationMs)
        }
        // addedAt is compared with the clock at encode time, so it is omitted only if it equals
        // that exact millisecond. A timestamp from any earlier moment is written.
        if (output.shouldEncodeElementDefault(descriptor, 5) || addedAt != System.currentTimeMillis()) {
            output.encodeLongElement(descriptor, 5, addedAt)
        }

        output.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()
}
