/*
 * Converts a change-password request body to and from a structured format such as JSON through
 * kotlinx.serialization. The descriptor fixes five optional, nullable elements at indices 0 to 4,
 * and serialize, deserialize and childSerializers all address elements by those indices, so they
 * must change together. serialize reads the body's properties and writes each one between a
 * beginStructure and endStructure pair. deserialize collects whatever keys arrive, in any order,
 * into local variables and builds the body from them once the structure ends.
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
object ChangePasswordBodySerializer : GeneratedSerializer<Any?> {
    /**
     * Element names are the keys on the wire, such as goform_port, and each one's position sets
     * its index; isOptional lets an input omit any key without a missing-field error.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.garmevel.api.routes.PairingRoutes.ChangePasswordBody") {
        element("old_password", String.serializer().nullable.descriptor, isOptional = true)
        element("new_password", String.serializer().nullable.descriptor, isOptional = true)
        element("goform_ip", String.serializer().nullable.descriptor, isOptional = true)
        element("goform_port", Int.serializer().nullable.descriptor, isOptional = true)
        element("goform_password", String.serializer().nullable.descriptor, isOptional = true)
    }
    override fun childSerializers(): Array<KSerializer<*>> {
        // One String serializer is reused for the four string elements; the array order must match
        // the descriptor, with index 3 holding the nullable Int for goform_port.
        val a = String.serializer(); return arrayOf(a.nullable, a.nullable, a.nullable, Int.serializer().nullable, a.nullable)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
    @Suppress("UNCHECKED_CAST")

    override fun serialize(encoder: Encoder, value: Any?) {
        val p = value as unnamed.PairingRoutes.ChangePasswordBody
        val oldPassword = p.oldPassword
        val newPassword = p.newPassword
        val goformIp = p.goformIp
        val goformPort = p.goformPort
        val goformPassword = p.goformPassword
        val desc = descriptor
        val cHelper = encoder.beginStructure(desc)
        // A null property is written only when the format asks for defaults through
        // shouldEncodeElementDefault; with defaults off, an oldPassword of null produces no
        // old_password key, while a non-null value is written either way.
        run { if (cHelper.shouldEncodeElementDefault(desc, 0) || oldPassword != null) cHelper.encodeNullableSerializableElement(desc, 0, String.serializer(), oldPassword) }
        run { if (cHelper.shouldEncodeElementDefault(desc, 1) || newPassword != null) cHelper.encodeNullableSerializableElement(desc, 1, String.serializer(), newPassword) }
        run { if (cHelper.shouldEncodeElementDefault(desc, 2) || goformIp != null) cHelper.encodeNullableSerializableElement(desc, 2, String.serializer(), goformIp) }
        run { if (cHelper.shouldEncodeElementDefault(desc, 3) || goformPort != null) cHelper.encodeNullableSerializableElement(desc, 3, Int.serializer(), goformPort) }
        run { if (cHelper.shouldEncodeElementDefault(desc, 4) || goformPassword != null) cHelper.encodeNullableSerializableElement(desc, 4, String.serializer(), goformPassword) }
        cHelper.endStructure(desc)
    }

    override fun deserialize(decoder: Decoder): Any? {
        // Each field starts at null, so a key missing from the input leaves that property null on
        // the built body.
        var var_oldPassword: String? = null
        var var_newPassword: String? = null
        var var_goformIp: String? = null
        var var_goformPort: Int? = null
        var var_goformPassword: String? = null

        var iHolder: Int
        val desc = descriptor
        val cHelper = decoder.beginStructure(desc)
        var k: Int = 1
        // Loops until decodeElementIndex returns -1, the library's end-of-structure value; if a
        // key appears twice, the later value wins.
        while (k != 0) {
            val index = cHelper.decodeElementIndex(desc)
            iHolder = index
            // Any index outside 0 to 4 ends decoding with UnknownFieldException.
            when (iHolder) {
                -1 -> k = 0
                // The as? cast gives null instead of throwing when the decoded value is not a
                // String.
                0 -> var_oldPassword = (cHelper.decodeNullableSerializableElement(desc, 0, String.serializer(), var_oldPassword)) as? String
                1 -> var_newPassword = (cHelper.decodeNullableSerializableElement(desc, 1, String.serializer(), var_newPassword)) as? String
                2 -> var_goformIp = (cHelper.decodeNullableSerializableElement(desc, 2, String.serializer(), var_goformIp)) as? String
                3 -> var_goformPort = (cHelper.decodeNullableSerializableElement(desc, 3, Int.serializer(), var_goformPort)) as? Int
                4 -> var_goformPassword = (cHelper.decodeNullableSerializableElement(desc, 4, String.serializer(), var_goformPassword)) as? String
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure has to come after the loop so the decoder can close the object before the
        // body is built.
        cHelper.endStructure(desc);
        return (unnamed.PairingRoutes.ChangePasswordBody(oldPassword = var_oldPassword, newPassword = var_newPassword, goformIp = var_goformIp, goformPort = var_goformPort, goformPassword = var_goformPassword)) as Any?
    }
}
