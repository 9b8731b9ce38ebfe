/*
 * Converts the delete request body, whose only key is an optional, nullable password, to and from
 * DeleteBody. Decoding loops over the reported key indexes until the end marker, keeps the value
 * for index 0 and rejects every other index. Encoding mirrors this and omits the key when it holds
 * its null default.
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
import unnamed.DeleteBody

object `PairedDevicesRoutes$DeleteBody$$serializer` : GeneratedSerializer<DeleteBody> {
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer().nullable)

  override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

  /**
   * The size 1 must match the single addElement call; the true flag lets input omit password.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.garmevel.api.routes.PairedDevicesRoutes.DeleteBody", this, 1).apply {
    addElement("password", true)
  }

  override fun deserialize(decoder: Decoder): DeleteBody {
    val compositeDecoder = decoder.beginStructure(descriptor)
    var status = 1
    var status2: Int = 0
    var password: Any? = null
    while (status != 0) {
      val index = compositeDecoder.decodeElementIndex(descriptor)
      // decodeElementIndex returns -1 once no keys remain, which ends the loop.
      if (index == -1) {
        status = 0
      } else {
        if (index != 0) {
          // Indexes other than 0 are unknown here and abort decoding.
          throw UnknownFieldException(index)
        }
        // A later occurrence of password replaces the earlier one; null is accepted.
        password = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, String.serializer(), password)
        status2 = status2 or 1
      }
    }
    compositeDecoder.endStructure(descriptor)
    // Input {} decodes to DeleteBody(null).
    return DeleteBody(password as? String)
  }

  override fun serialize(encoder: Encoder, value: DeleteBody) {
    val compositeEncoder = encoder.beginStructure(descriptor)
    // The key is written when non-null or when the format asks for defaults.
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.password != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.password)
    }
    compositeEncoder.endStructure(descriptor)
  }
}
