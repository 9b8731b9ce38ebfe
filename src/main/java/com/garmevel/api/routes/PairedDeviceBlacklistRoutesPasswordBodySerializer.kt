/*
 * Maps a body holding a single optional, nullable password key to and from FingerprintRequest.
 * deserialize walks the keys the decoder reports, accepts only index 0, and builds the object from
 * what it found. serialize writes the key only when it carries a value or the format asks for
 * defaults.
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
import unnamed.FingerprintRequest

object `PairedDeviceBlacklistRoutes$PasswordBody$$serializer` : GeneratedSerializer<FingerprintRequest> {
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer().nullable)

  override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

  /**
   * A single element, marked optional, so an empty object is valid input.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.garmevel.api.routes.PairedDeviceBlacklistRoutes.PasswordBody", this, 1).apply {
    addElement("password", true)
  }

  override fun deserialize(decoder: Decoder): FingerprintRequest {
    val compositeDecoder = decoder.beginStructure(descriptor)
    var status = 1
    var status2: Int = 0
    var password: Any? = null
    while (status != 0) {
      val index = compositeDecoder.decodeElementIndex(descriptor)
      // -1 is the library's end-of-object marker and stops the loop.
      if (index == -1) {
        status = 0
      } else {
        if (index != 0) {
          // Any index other than 0 raises UnknownFieldException.
          throw UnknownFieldException(index)
        }
        // Passing the stored value as the previous one and assigning the result means a repeated
        // key keeps its last value.
        password = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, String.serializer(), password)
        status2 = status2 or 1
      }
    }
    compositeDecoder.endStructure(descriptor)
    // An absent key yields FingerprintRequest(null).
    return FingerprintRequest(password as? String)
  }

  override fun serialize(encoder: Encoder, value: FingerprintRequest) {
    val compositeEncoder = encoder.beginStructure(descriptor)
    // FingerprintRequest(null) produces an empty object unless the format encodes defaults.
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.password != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.password)
    }
    compositeEncoder.endStructure(descriptor)
  }
}
