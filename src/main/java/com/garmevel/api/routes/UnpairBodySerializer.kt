/*
 * Converts an unpair request body with one optional, nullable password element to and from a
 * structured format through kotlinx.serialization. serialize writes the password only when it is
 * non-null or when the format asks for defaults. deserialize reads it if present and builds the
 * body after endStructure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.garmevel.api.routes

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
object UnpairBodySerializer : GeneratedSerializer<Any?> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.garmevel.api.routes.PairingRoutes.UnpairBody") {
        // The single element at index 0; it is optional, so an empty object decodes to a body with
        // a null password.
        element("password", String.serializer().nullable.descriptor, isOptional = true)
    }
    override fun childSerializers(): Array<KSerializer<*>> {
        val a = String.serializer(); return arrayOf(a.nullable)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
    @Suppress("UNCHECKED_CAST")

    override fun serialize(encoder: Encoder, value: Any?) {
        val p = value as unnamed.PairingRoutes.UnpairBody
        val password = p.password
        val desc = descriptor
        val cHelper = encoder.beginStructure(desc)
        // With defaults off, a null password produces an empty object; with defaults on, the key
        // is written with null.
        run { if (cHelper.shouldEncodeElementDefault(desc, 0) || password != null) cHelper.encodeNullableSerializableElement(desc, 0, String.serializer(), password) }
        cHelper.endStructure(desc)
    }

    override fun deserialize(decoder: Decoder): Any? {
        // Stays null when the password key is absent.
        var var_password: String? = null

        var iHolder: Int
        val desc = descriptor
        val cHelper = decoder.beginStructure(desc)
        var k: Int = 1
        // Ends at -1; any other index except 0 throws UnknownFieldException, and a repeated key
        // keeps its later value.
        while (k != 0) {
            val index = cHelper.decodeElementIndex(desc)
            iHolder = index
            when (iHolder) {
                -1 -> k = 0
                0 -> var_password = (cHelper.decodeNullableSerializableElement(desc, 0, String.serializer(), var_password)) as? String
                else -> throw UnknownFieldException(index)
            }
        }
        cHelper.endStructure(desc);
        // The as? cast above means a non-string value becomes a null password instead of an error.
        return (unnamed.PairingRoutes.UnpairBody(password = var_password)) as Any?
    }
}
