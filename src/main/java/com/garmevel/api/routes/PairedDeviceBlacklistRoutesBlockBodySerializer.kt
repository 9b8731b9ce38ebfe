/*
 * Reads and writes the block request body as BlockRequest, with five keys: fingerprint, hw_id,
 * name, reason and password. All five are nullable strings and all are optional. The descriptor
 * assigns indexes 0 to 4 in that order. childSerializers, the decode switch, the positional
 * constructor call and the encode sequence all rely on that same order, so reordering one without
 * the others swaps fields silently. Any key left out of the input becomes null, and serialization
 * writes only non-null values unless the format requests defaults.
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
import unnamed.BlockRequest

object `PairedDeviceBlacklistRoutes$BlockBody$$serializer` : GeneratedSerializer<BlockRequest> {
  /**
   * One nullable string serializer per element, listed in descriptor index order.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, String.serializer().nullable)

  override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

  /**
   * The size 5 must equal the number of addElement calls below.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.garmevel.api.routes.PairedDeviceBlacklistRoutes.BlockBody", this, 5).apply {
    addElement("fingerprint", true)
    addElement("hw_id", true)
    addElement("name", true)
    addElement("reason", true)
    addElement("password", true)
  }

  override fun deserialize(decoder: Decoder): BlockRequest {
    val compositeDecoder = decoder.beginStructure(descriptor)
    var status = 1
    var status2: Int = 0
    var fingerprint: Any? = null
    var hwId: Any? = null
    var name: Any? = null
    var reason: Any? = null
    var password: Any? = null
    // Keeps asking for the next key index until decodeElementIndex returns -1, which ends the
    // object.
    while (status != 0) {
      val index = compositeDecoder.decodeElementIndex(descriptor)
      if (index != -1) {
        when (index) {
          0 -> {
            // The stored value is passed in as the previous one and replaced by the result, so a
            // key given twice keeps its last value; an explicit null is accepted.
            fingerprint = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, String.serializer(), fingerprint)
            status2 = status2 or 1
          }
          1 -> {
            hwId = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, String.serializer(), hwId)
            status2 = status2 or 2
          }
          2 -> {
            name = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, String.serializer(), name)
            status2 = status2 or 4
          }
          3 -> {
            reason = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, String.serializer(), reason)
            status2 = status2 or 8
          }
          4 -> {
            password = compositeDecoder.decodeNullableSerializableElement(descriptor, 4, String.serializer(), password)
            status2 = status2 or 16
          }
          else -> {
            // Indexes outside 0 to 4 raise UnknownFieldException rather than being ignored.
            throw UnknownFieldException(index)
          }
        }
      } else {
        status = 0
      }
    }
    // Closes the object; it belongs after the loop so the decoder finishes consuming the
    // structure.
    compositeDecoder.endStructure(descriptor)
    // Arguments are positional in index order: for input {"hw_id":"h","reason":"r"} the result is
    // BlockRequest(null, "h", null, "r", null).
    return BlockRequest(fingerprint as? String, hwId as? String, name as? String, reason as? String, password as? String)
  }

  override fun serialize(encoder: Encoder, value: BlockRequest) {
    val compositeEncoder = encoder.beginStructure(descriptor)
    // Each field is emitted when it is non-null or the format wants defaults, so
    // BlockRequest(null, "h", null, null, null) writes only hw_id under default-skipping settings.
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.fingerprint != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.fingerprint)
    }
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.hwId != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.hwId)
    }
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.name != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.name)
    }
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || value.reason != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.reason)
    }
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || value.password != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.password)
    }
    compositeEncoder.endStructure(descriptor)
  }
}
