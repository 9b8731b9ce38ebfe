/*
 * Converts the approval request body between a serial format and ApprovalBody, using three keys:
 * sid, device_pubkey and device_name. The descriptor fixes element indexes 0 to 2, and
 * childSerializers, deserialize and serialize all index by that order, so they must change
 * together. Decoding accepts the keys in any order the input gives and falls back to defaults for
 * absent ones. Encoding skips values equal to those defaults unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package com.garmevel.api.routes

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import unnamed.ApprovalBody

object `PairedDeviceApprovalRoutes$RequestBody$$serializer` : GeneratedSerializer<ApprovalBody> {
  /**
   * One serializer per element, in descriptor index order; only device_name's is nullable.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer(), String.serializer().nullable)

  override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

  /**
   * The true flag marks each key optional, so input may leave any of them out; the count 3 must
   * match the number of addElement calls.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.garmevel.api.routes.PairedDeviceApprovalRoutes.RequestBody", this, 3).apply {
    addElement("sid", true)
    addElement("device_pubkey", true)
    addElement("device_name", true)
  }

  override fun deserialize(decoder: Decoder): ApprovalBody {
    val compositeDecoder = decoder.beginStructure(descriptor)
    var status = 1
    var status2: Int = 0
    var sid: Any? = null
    var devicePubkey: Any? = null
    var deviceName: Any? = null
    // Loops until decodeElementIndex returns -1, the library's end-of-object signal; a repeated
    // key overwrites the value stored earlier.
    while (status != 0) {
      val index = compositeDecoder.decodeElementIndex(descriptor)
      if (index != -1) {
        if (index == 0) {
          // sid and device_pubkey are read as non-null strings, while device_name below accepts an
          // explicit null.
          sid = compositeDecoder.decodeStringElement(descriptor, 0)
          status2 = status2 or 1
        } else if (index == 1) {
          devicePubkey = compositeDecoder.decodeStringElement(descriptor, 1)
          status2 = status2 or 2
        } else {
          if (index != 2) {
            // Any index outside 0 to 2 is rejected instead of skipped.
            throw UnknownFieldException(index)
          }
          deviceName = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, String.serializer(), deviceName)
          status2 = status2 or 4
        }
      } else {
        status = 0
      }
    }
    // Runs after the loop so the decoder closes the object before control returns to the caller.
    compositeDecoder.endStructure(descriptor)
    // Absent keys fall back here: for input {"device_pubkey":"k"} the result is ApprovalBody("",
    // "k", null).
    return ApprovalBody(sid as? String ?: "", devicePubkey as? String ?: "", deviceName as? String)
  }

  override fun serialize(encoder: Encoder, value: ApprovalBody) {
    val compositeEncoder = encoder.beginStructure(descriptor)
    // Each element is written only when the format asks for defaults or the value differs from its
    // default: empty string for the first two, null for device_name. Under default-skipping
    // settings, ApprovalBody("", "", null) therefore encodes as an empty object.
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.sid != "") {
      compositeEncoder.encodeStringElement(descriptor, 0, value.sid)
    }
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.devicePubkey != "") {
      compositeEncoder.encodeStringElement(descriptor, 1, value.devicePubkey)
    }
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.deviceName != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.deviceName)
    }
    compositeEncoder.endStructure(descriptor)
  }
}
