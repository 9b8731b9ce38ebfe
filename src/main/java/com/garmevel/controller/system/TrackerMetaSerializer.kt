/*
 * Converts TrackerManager.TrackerMeta to and from any kotlinx.serialization format as a structure
 * of five elements. The descriptor fixes each element's name and index, childSerializers gives
 * their types in that same order, and serialize and deserialize address each field by the same
 * index. Writing skips a field equal to its default unless the format asks for defaults. Reading
 * starts every field at that default, so skipped fields come back with the same values.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garmevel.controller.system

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Opt-in is needed because GeneratedSerializer and PluginGeneratedSerialDescriptor are internal
 * library API.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object TrackerMetaSerializer : GeneratedSerializer<TrackerManager.TrackerMeta> {

    /**
     * Position in this array is the element index, so it must stay aligned with the addElement
     * order and the indices used below.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            Long.serializer(),
            String.serializer(),
            Int.serializer(),
            String.serializer(),
            String.serializer()
        )

    override fun typeParametersSerializers(): Array<KSerializer<*>> =
        emptyArray()

    /**
     * The element count 5 must equal the number of addElement calls that follow.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "com.garmevel.controller.system.TrackerManager.TrackerMeta",
            this,
            5
        ).apply {

            // The true flag marks each element optional, so input lacking it decodes without error
            // and keeps the starting value set in deserialize.
            addElement("lastUpdated", true)
            addElement("sourceUrl", true)
            addElement("trackerCount", true)
            addElement("status", true)
            addElement("manualTrackers", true)
        }

    override fun serialize(encoder: Encoder, value: TrackerManager.TrackerMeta) {

        val composite =
            encoder.beginStructure(descriptor)

        // Each field is written if the format requests defaults or the value differs from its
        // default; for example, trackerCount 0 is skipped by default while 3 is written.
        if (
            composite.shouldEncodeElementDefault(
                descriptor, 0
            ) || value.lastUpdated != 0L
        ) {
            composite.encodeLongElement(
                descriptor, 0,
                value.lastUpdated
            )
        }

        if (
            composite.shouldEncodeElementDefault(
                descriptor, 1
            ) || value.sourceUrl != ""
        ) {
            composite.encodeStringElement(
                descriptor, 1,
                value.sourceUrl
            )
        }

        if (
            composite.shouldEncodeElementDefault(
                descriptor, 2
            ) || value.trackerCount != 0
        ) {
            composite.encodeIntElement(
                descriptor, 2,
                value.trackerCount
            )
        }

        // The status default is "idle", so "idle" is omitted unless defaults are requested, and
        // any other status is written.
        if (
            composite.shouldEncodeElementDefault(
                descriptor, 3
            ) || value.status != "idle"
        ) {
            composite.encodeStringElement(
                descriptor, 3,
                value.status
            )
        }

        if (
            composite.shouldEncodeElementDefault(
                descriptor, 4
            ) || value.manualTrackers != ""
        ) {
            composite.encodeStringElement(
                descriptor, 4,
                value.manualTrackers
            )
        }

        // Closes the structure opened by beginStructure; every element must be encoded before this
        // call.
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): TrackerManager.TrackerMeta {

        val dec =
            decoder.beginStructure(descriptor)

        // These starting values are the field defaults; any element absent from the input keeps
        // them, so they must match the comparisons in serialize.
        var lastUpdated = 0L
        var sourceUrl = ""
        var trackerCount = 0
        var status = "idle"
        var manualTrackers = ""

        var running = true

        while (running) {

            // decodeElementIndex returns -1 once no elements remain, which ends the loop, and an
            // index outside 0 to 4 throws UnknownFieldException. Elements may arrive in any order,
            // and a repeated index overwrites the earlier value.
            when (
                val index =
                    dec.decodeElementIndex(descriptor)
            ) {

                -1 -> running = false

                0 ->
                    lastUpdated =
                        dec.decodeLongElement(
                            descriptor, 0
                        )

                1 ->
                    sourceUrl =
                        dec.decodeStringElement(
                            descriptor, 1
                        )

                2 ->
                    trackerCount =
                        dec.decodeIntElement(
                            descriptor, 2
                        )

                3 ->
                    status =
                        dec.decodeStringElement(
                            descriptor, 3
                        )

                4 ->
                    manualTrackers =
                        dec.decodeStringElement(
                            descriptor, 4
                        )

                else ->
                    throw UnknownFieldException(index)
            }
        }

        // Pairs with beginStructure and runs only after the loop has consumed every element.
        dec.endStructure(descriptor)

        // Named arguments take the decoded or default values, so the result does not depend on
        // input order.
        return TrackerManager.TrackerMeta(
            lastUpdated = lastUpdated,
            sourceUrl = sourceUrl,
            trackerCount = trackerCount,
            status = status,
            manualTrackers = manualTrackers
        )
    }
}
