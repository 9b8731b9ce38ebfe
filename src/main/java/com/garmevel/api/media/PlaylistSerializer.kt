/*
 * Converts Playlist values to and from a kotlinx.serialization structure of five elements: id,
 * name, a list of PlaylistItem and two timestamps. The items element has no fixed serializer here.
 * Every method instead takes it from index 2 of Playlist.childSerializers, an array of lazy
 * values, and casts it. Decoding records which elements arrived in a bit mask that goes to the
 * Playlist constructor, and encoding omits elements that match their comparison values unless the
 * format requests defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garmevel.api.media

import java.util.UUID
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
import unnamed.Playlist
import unnamed.PlaylistItem

@OptIn(InternalSerializationApi::class)
object PlaylistSerializer : GeneratedSerializer<Playlist> {
    /**
     * All five elements are optional and indexed 0 through 4 in the order they are added.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.garmevel.api.media.Playlist", this, 5).apply {
            addElement("id", true)
            addElement("name", true)
            addElement("items", true)
            addElement("createdAt", true)
            addElement("updatedAt", true)
        }

    /**
     * Fills all five slots with the String serializer, then puts the items serializer in slot 2
     * and Long in slots 3 and 4, which leaves String only for id and name.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val lazies = Playlist.childSerializers
        val itemsLazy = lazies[2]

        val serializers = Array<KSerializer<*>>(5) { _ -> String.serializer() }
        // Reading value forces the lazy to build the list serializer the first time it is needed.
        serializers[2] = itemsLazy.value as KSerializer<*>
        serializers[3] = Long.serializer()
        serializers[4] = Long.serializer()
        return serializers
    }

    override fun deserialize(decoder: Decoder): Playlist {
        var id: String? = null
        var name: String? = null
        var items: List<PlaylistItem>? = null
        var createdAt: Long = 0
        var updatedAt: Long = 0

        val lazies = Playlist.childSerializers

        val composite: CompositeDecoder = decoder.beginStructure(descriptor)
        var cycle: Int = 1
        var read: Int = 0

        while (cycle != 0) {
            val int = composite.decodeElementIndex(descriptor)
            when (int) {
                -1 -> cycle = 0
                0 -> {
                    id = composite.decodeStringElement(descriptor, 0)
                    read = read or 0x00000001
                }
                1 -> {
                    name = composite.decodeStringElement(descriptor, 1)
                    read = read or 0x00000002
                }
                2 -> {
                    // The cast to KSerializer<Any> is unchecked because decodeSerializableElement
                    // needs a concrete type argument.
                    val itemsSerializer = lazies[2].value as KSerializer<Any>
                    // The list read so far is passed as previousValue, which formats may use to
                    // merge a repeated items element with it.
                    items = composite.decodeSerializableElement(descriptor, 2, itemsSerializer, items) as List<PlaylistItem>
                    read = read or 0x00000004
                }
                3 -> {
                    createdAt = composite.decodeLongElement(descriptor, 3)
                    read = read or 0x00000008
                }
                4 -> {
                    updatedAt = composite.decodeLongElement(descriptor, 4)
                    read = read or 0x00000010
                }
                else -> throw UnknownFieldException(int)
            }
        }

        composite.endStructure(descriptor)

        // Missing elements reach the constructor as null or 0 with their mask bit clear; for
        // example, input with only id and items gives read = 0x01 or 0x04 = 0x05.
        return Playlist(read, id, name, items, createdAt, updatedAt)
    }

    /**
     * Writes the elements in index order within one structure, taking the items serializer from
     * the same lazy array that decoding uses.
     */
    override fun serialize(encoder: Encoder, value: Playlist) {
        val updatedAt = value.updatedAt
        val createdAt = value.createdAt
        val items = value.items
        val name = value.name
        val id = value.id

        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        val lazies = Playlist.childSerializers

        // The default id comes from a fresh random UUID, so it is compared against a newly generated one
        if (output.shouldEncodeElementDefault(descriptor, 0)) {
            output.encodeStringElement(descriptor, 0, id)
        } else if (id != UUID.randomUUID().toString().take(8)) {
            output.encodeStringElement(descriptor, 0, id)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || name != "") {
            output.encodeStringElement(descriptor, 1, name)
        }

        // List equality compares elements, so any empty list is skipped by default and any
        // non-empty list is written through the items serializer.
        if (output.shouldEncodeElementDefault(descriptor, 2) || items != emptyList<Any>()) {
            val itemsLazy = lazies[2]
            val itemsSerializer = itemsLazy.value as KSerializer<Any>
            output.encodeSerializableElement(descriptor, 2, itemsSerializer, items)
        }
        // Both timestamps are compared with the clock at encode time, so each is omitted only when
        // it equals the current millisecond. A playlist created or updated earlier has that
        // timestamp written.
        if (output.shouldEncodeElementDefault(descriptor, 3) || createdAt != System.currentTimeMillis()) {
            output.encodeLongElement(descriptor, 3, createdAt)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || updatedAt != System.currentTimeMillis()) {
            output.encodeLongElement(descriptor, 4, updatedAt)
        }

        output.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()
}
