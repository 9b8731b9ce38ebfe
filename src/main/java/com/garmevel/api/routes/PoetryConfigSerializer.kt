/*
 * Converts a poetry configuration with two booleans, enabled and show_origin, to and from a
 * structured format through kotlinx.serialization. Both elements are optional, and their defaults
 * differ: false for enabled, true for show_origin. serialize leaves out a value equal to its
 * default unless the format requests defaults, and deserialize starts from those same defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garmevel.api.routes

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
object PoetryConfigSerializer : GeneratedSerializer<Any?> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.garmevel.api.routes.PoetryConfig") {
        // Indices 0 and 1 come from this order, and both loops below rely on them.
        element("enabled", Boolean.serializer().descriptor, isOptional = true)
        element("show_origin", Boolean.serializer().descriptor, isOptional = true)
    }
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(Boolean.serializer(), Boolean.serializer())
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
    @Suppress("UNCHECKED_CAST")

    override fun serialize(encoder: Encoder, value: Any?) {
        val p = value as com.garmevel.api.routes.PoetryConfig
        val enabled = p.enabled
        val showOrigin = p.showOrigin
        val desc = descriptor
        val cHelper = encoder.beginStructure(desc)
        // With defaults off, enabled = false writes nothing and enabled = true writes the key.
        run { if (cHelper.shouldEncodeElementDefault(desc, 0) || enabled != false) cHelper.encodeBooleanElement(desc, 0, enabled) }
        // The test is reversed here because the default is true: showOrigin = false is always
        // written, while true is written only when defaults are requested.
        run { if (cHelper.shouldEncodeElementDefault(desc, 1) || showOrigin != true) cHelper.encodeBooleanElement(desc, 1, showOrigin) }
        cHelper.endStructure(desc)
    }

    override fun deserialize(decoder: Decoder): Any? {
        // Fields missing from the input keep the class defaults
        var var_enabled = false
        var var_showOrigin = true

        var iHolder: Int
        val desc = descriptor
        val cHelper = decoder.beginStructure(desc)
        var k: Int = 1
        // Ends at -1 from decodeElementIndex; any index other than 0 or 1 throws
        // UnknownFieldException.
        while (k != 0) {
            val index = cHelper.decodeElementIndex(desc)
            iHolder = index
            when (iHolder) {
                -1 -> k = 0
                // A repeated key overwrites the earlier value.
                0 -> var_enabled = (cHelper.decodeBooleanElement(desc, 0))
                1 -> var_showOrigin = (cHelper.decodeBooleanElement(desc, 1))
                else -> throw UnknownFieldException(index)
            }
        }
        cHelper.endStructure(desc);
        // Named arguments keep the two booleans from being swapped.
        return (com.garmevel.api.routes.PoetryConfig(enabled = var_enabled, showOrigin = var_showOrigin)) as Any?
    }
}
