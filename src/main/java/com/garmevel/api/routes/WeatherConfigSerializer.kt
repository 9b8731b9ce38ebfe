/*
 * Converts a weather configuration to and from a structured format through kotlinx.serialization,
 * using five optional elements: enabled, city, latitude, longitude and unit. serialize compares
 * each value with its default and skips the matches unless the format requests defaults.
 * deserialize starts from the same defaults, replaces the fields present in the input, and passes
 * the results positionally to the WeatherConfig constructor.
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
import unnamed.WeatherConfig

@OptIn(InternalSerializationApi::class)
object WeatherConfigSerializer : GeneratedSerializer<Any?> {
    /**
     * The element order sets indices 0 to 4, which must match childSerializers and both when
     * blocks.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.garmevel.api.routes.WeatherConfig") {
        element("enabled", Boolean.serializer().descriptor, isOptional = true)
        element("city", String.serializer().descriptor, isOptional = true)
        element("latitude", Double.serializer().descriptor, isOptional = true)
        element("longitude", Double.serializer().descriptor, isOptional = true)
        element("unit", String.serializer().descriptor, isOptional = true)
    }
    override fun childSerializers(): Array<KSerializer<*>> {
        // Types follow the descriptor positions: Boolean, String, Double, Double, String.
        return arrayOf(Boolean.serializer(), String.serializer(), Double.serializer(), Double.serializer(), String.serializer())
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
    @Suppress("UNCHECKED_CAST")

    override fun serialize(encoder: Encoder, value: Any?) {
        val p = value as WeatherConfig
        val enabled = p.enabled
        val city = p.city
        val latitude = p.latitude
        val longitude = p.longitude
        val unit = p.unit
        val desc = descriptor
        val cHelper = encoder.beginStructure(desc)
        run { if (cHelper.shouldEncodeElementDefault(desc, 0) || enabled != false) cHelper.encodeBooleanElement(desc, 0, enabled) }
        run { if (cHelper.shouldEncodeElementDefault(desc, 1) || city != "") cHelper.encodeStringElement(desc, 1, city) }
        // compareTo differs from == for signed zero. A latitude of -0.0 compares below 0.0, so
        // compareTo returns -1 and the value is written even with defaults off; NaN compares above
        // every number and is written too.
        run { if (cHelper.shouldEncodeElementDefault(desc, 2) || latitude.compareTo(0.0) != 0) cHelper.encodeDoubleElement(desc, 2, latitude) }
        run { if (cHelper.shouldEncodeElementDefault(desc, 3) || longitude.compareTo(0.0) != 0) cHelper.encodeDoubleElement(desc, 3, longitude) }
        // Only the exact string celsius is skipped; a different case, such as Celsius, is still
        // written.
        run { if (cHelper.shouldEncodeElementDefault(desc, 4) || unit != "celsius") cHelper.encodeStringElement(desc, 4, unit) }
        cHelper.endStructure(desc)
    }

    override fun deserialize(decoder: Decoder): Any? {
        // Fields missing from the input keep the class defaults
        var var_enabled = false
        // city and unit start at the same defaults that serialize compares against, so a value
        // left out on encoding reads back unchanged.
        var var_city: String = ""
        var var_latitude = 0.0
        var var_longitude = 0.0
        var var_unit: String = "celsius"

        var iHolder: Int
        val desc = descriptor
        val Tap_cHelper = decoder.beginStructure(desc)
        var k: Int = 1
        while (k != 0) {
            // Reads keys in any order until -1, and an index above 4 throws UnknownFieldException.
            val index = Tap_cHelper.decodeElementIndex(desc)
            iHolder = index
            when (iHolder) {
                -1 -> k = 0
                0 -> var_enabled = (Tap_cHelper.decodeBooleanElement(desc, 0))
                1 -> var_city = (Tap_cHelper.decodeStringElement(desc, 1))
                // decodeDoubleElement requires a number for latitude and longitude.
                2 -> var_latitude = (Tap_cHelper.decodeDoubleElement(desc, 2))
                3 -> var_longitude = (Tap_cHelper.decodeDoubleElement(desc, 3))
                4 -> var_unit = (Tap_cHelper.decodeStringElement(desc, 4))
                else -> throw UnknownFieldException(index)
            }
        }
        Tap_cHelper.endStructure(desc);
        // Arguments are positional, so their order must follow the WeatherConfig constructor's
        // parameter order, not the descriptor's.
        return (WeatherConfig(0x1F, var_enabled, var_city, var_latitude, var_longitude, var_unit)) as Any?
    }
}
