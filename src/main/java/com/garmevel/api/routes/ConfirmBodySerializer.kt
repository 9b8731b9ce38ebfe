/*
 * Converts a pairing-confirmation body to and from a structured format through
 * kotlinx.serialization, using twelve optional elements at fixed indices 0 to 11. The first four
 * elements are non-nullable strings read and written with the string element calls. The other
 * eight are nullable and go through the nullable serializable element calls. serialize skips each
 * property that equals its default unless the format requests defaults. deserialize starts every
 * field at the class default, overwrites the ones present in the input, and builds the body after
 * endStructure. Because element positions are shared by the descriptor, childSerializers and both
 * loops, reordering one means reordering all.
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
object ConfirmBodySerializer : GeneratedSerializer<Any?> {
    /**
     * pairing_code through signature are declared non-nullable here, so an input that gives them
     * an explicit null is rejected rather than stored. All twelve elements are optional, so any of
     * them may be left out.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.garmevel.api.routes.PairingRoutes.ConfirmBody") {
        element("pairing_code", String.serializer().descriptor, isOptional = true)
        element("device_pubkey", String.serializer().descriptor, isOptional = true)
        element("challenge", String.serializer().descriptor, isOptional = true)
        element("signature", String.serializer().descriptor, isOptional = true)
        element("password", String.serializer().nullable.descriptor, isOptional = true)
        element("device_name", String.serializer().nullable.descriptor, isOptional = true)
        element("goform_ip", String.serializer().nullable.descriptor, isOptional = true)
        element("goform_port", Int.serializer().nullable.descriptor, isOptional = true)
        element("goform_password", String.serializer().nullable.descriptor, isOptional = true)
        element("device_hwid", String.serializer().nullable.descriptor, isOptional = true)
        element("sid", String.serializer().nullable.descriptor, isOptional = true)
        element("approval_code", String.serializer().nullable.descriptor, isOptional = true)
    }
    override fun childSerializers(): Array<KSerializer<*>> {
        // Order follows the descriptor: four plain String serializers, then nullable ones, with
        // index 7 the nullable Int for goform_port.
        val a = String.serializer(); return arrayOf(a, a, a, a, a.nullable, a.nullable, a.nullable, Int.serializer().nullable, a.nullable, a.nullable, a.nullable, a.nullable)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
    @Suppress("UNCHECKED_CAST")

    override fun serialize(encoder: Encoder, value: Any?) {
        val p = value as unnamed.PairingRoutes.ConfirmBody
        val pairingCode = p.pairingCode
        val devicePubkey = p.devicePubkey
        val challenge = p.challenge
        val signature = p.signature
        val password = p.password
        val deviceName = p.deviceName
        val goformIp = p.goformIp
        val goformPort = p.goformPort
        val goformPassword = p.goformPassword
        val deviceHwid = p.deviceHwid
        val sid = p.sid
        val approvalCode = p.approvalCode
        val desc = descriptor
        val cHelper = encoder.beginStructure(desc)
        // A non-nullable string is compared with its class default, the same value deserialize
        // starts from. When the two match and defaults are off, the key is left out; reading it
        // back then yields the same value.
        run { if (cHelper.shouldEncodeElementDefault(desc, 0) || pairingCode != "") cHelper.encodeStringElement(desc, 0, pairingCode) }
        run { if (cHelper.shouldEncodeElementDefault(desc, 1) || devicePubkey != "") cHelper.encodeStringElement(desc, 1, devicePubkey) }
        run { if (cHelper.shouldEncodeElementDefault(desc, 2) || challenge != "") cHelper.encodeStringElement(desc, 2, challenge) }
        run { if (cHelper.shouldEncodeElementDefault(desc, 3) || signature != "") cHelper.encodeStringElement(desc, 3, signature) }
        // From index 4 on, properties are written only if non-null or if
        // shouldEncodeElementDefault asks for defaults.
        run { if (cHelper.shouldEncodeElementDefault(desc, 4) || password != null) cHelper.encodeNullableSerializableElement(desc, 4, String.serializer(), password) }
        run { if (cHelper.shouldEncodeElementDefault(desc, 5) || deviceName != null) cHelper.encodeNullableSerializableElement(desc, 5, String.serializer(), deviceName) }
        run { if (cHelper.shouldEncodeElementDefault(desc, 6) || goformIp != null) cHelper.encodeNullableSerializableElement(desc, 6, String.serializer(), goformIp) }
        // goform_port is the only Int element; it uses Int.serializer while every other element in
        // this body is a string.
        run { if (cHelper.shouldEncodeElementDefault(desc, 7) || goformPort != null) cHelper.encodeNullableSerializableElement(desc, 7, Int.serializer(), goformPort) }
        run { if (cHelper.shouldEncodeElementDefault(desc, 8) || goformPassword != null) cHelper.encodeNullableSerializableElement(desc, 8, String.serializer(), goformPassword) }
        run { if (cHelper.shouldEncodeElementDefault(desc, 9) || deviceHwid != null) cHelper.encodeNullableSerializableElement(desc, 9, String.serializer(), deviceHwid) }
        run { if (cHelper.shouldEncodeElementDefault(desc, 10) || sid != null) cHelper.encodeNullableSerializableElement(desc, 10, String.serializer(), sid) }
        run { if (cHelper.shouldEncodeElementDefault(desc, 11) || approvalCode != null) cHelper.encodeNullableSerializableElement(desc, 11, String.serializer(), approvalCode) }
        cHelper.endStructure(desc)
    }

    /**
     * Returns the body as Any?, matching the GeneratedSerializer<Any?> type this object
     * implements.
     */
    override fun deserialize(decoder: Decoder): Any? {
        // Fields missing from the input keep the class defaults
        var var_pairingCode: String = ""
        var var_devicePubkey: String = ""
        var var_challenge: String = ""
        var var_signature: String = ""
        // The nullable fields start at null, so absent keys such as sid or approval_code leave
        // those properties null.
        var var_password: String? = null
        var var_deviceName: String? = null
        var var_goformIp: String? = null
        var var_goformPort: Int? = null
        var var_goformPassword: String? = null
        var var_deviceHwid: String? = null
        var var_sid: String? = null
        var var_approvalCode: String? = null

        var iHolder: Int
        val desc = descriptor
        val cHelper = decoder.beginStructure(desc)
        var k: Int = 1
        // Reads keys in whatever order the input gives them until decodeElementIndex returns -1.
        // An index above 11 throws UnknownFieldException.
        while (k != 0) {
            val index = cHelper.decodeElementIndex(desc)
            iHolder = index
            when (iHolder) {
                -1 -> k = 0
                // decodeStringElement expects an actual string value; a duplicate key replaces the
                // earlier value.
                0 -> var_pairingCode = (cHelper.decodeStringElement(desc, 0))
                1 -> var_devicePubkey = (cHelper.decodeStringElement(desc, 1))
                2 -> var_challenge = (cHelper.decodeStringElement(desc, 2))
                3 -> var_signature = (cHelper.decodeStringElement(desc, 3))
                // Passing the current value along allows merging, but for a plain String the new
                // value simply replaces it. The as? cast turns a value of any other type into
                // null.
                4 -> var_password = (cHelper.decodeNullableSerializableElement(desc, 4, String.serializer(), var_password)) as? String
                5 -> var_deviceName = (cHelper.decodeNullableSerializableElement(desc, 5, String.serializer(), var_deviceName)) as? String
                6 -> var_goformIp = (cHelper.decodeNullableSerializableElement(desc, 6, String.serializer(), var_goformIp)) as? String
                7 -> var_goformPort = (cHelper.decodeNullableSerializableElement(desc, 7, Int.serializer(), var_goformPort)) as? Int
                8 -> var_goformPassword = (cHelper.decodeNullableSerializableElement(desc, 8, String.serializer(), var_goformPassword)) as? String
                9 -> var_deviceHwid = (cHelper.decodeNullableSerializableElement(desc, 9, String.serializer(), var_deviceHwid)) as? String
                10 -> var_sid = (cHelper.decodeNullableSerializableElement(desc, 10, String.serializer(), var_sid)) as? String
                // approval_code is the last element, at index 11, and matches the final descriptor
                // entry.
                11 -> var_approvalCode = (cHelper.decodeNullableSerializableElement(desc, 11, String.serializer(), var_approvalCode)) as? String
                else -> throw UnknownFieldException(index)
            }
        }
        // Closes the structure, which lets the decoder finish reading the object before the body
        // is built.
        cHelper.endStructure(desc);
        // Named arguments keep each local tied to its constructor parameter, so this call does not
        // depend on the constructor's parameter order.
        return (unnamed.PairingRoutes.ConfirmBody(pairingCode = var_pairingCode, devicePubkey = var_devicePubkey, challenge = var_challenge, signature = var_signature, password = var_password, deviceName = var_deviceName, goformIp = var_goformIp, goformPort = var_goformPort, goformPassword = var_goformPassword, deviceHwid = var_deviceHwid, sid = var_sid, approvalCode = var_approvalCode)) as Any?
    }
}
