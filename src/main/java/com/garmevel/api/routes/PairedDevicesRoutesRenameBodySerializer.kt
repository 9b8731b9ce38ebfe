/*
 * Converts the rename request body, holding one optional, nullable device_name key, to and from
 * RenameBody. deserialize collects the value for index 0 until the decoder signals the end of the
 * object and throws for any other index. serialize writes device_name only when it is set or the
 * format encodes defaults.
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
import unnamed.RenameBody

object `PairedDevicesRoutes$RenameBody$$serializer` : GeneratedSerializer<RenameBody> {
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer().nullable)

  override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

  /**
   * One element, index 0; the true flag means an input without device_name still decodes.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.garmevel.api.routes.PairedDevicesRoutes.RenameBody", this, 1).apply {
    addElement("device_name", true)
  }

  override fun deserialize(decoder: Decoder): RenameBody {
    val compositeDecoder = decoder.beginStructure(descriptor)
    var status = 1
    var status2: Int = 0
    var deviceName: Any? = null
    while (status != 0) {
      val index = compositeDecoder.decodeElementIndex(descriptor)
      // -1 from decodeElementIndex means the object is exhausted.
      if (index == -1) {
        status = 0
      } else {
        if (index != 0) {
          // Only index 0 exists, so anything else raises UnknownFieldException.
          throw UnknownFieldException(index)
        }
        // If device_name appears twice, the last value wins; an explicit null stays null.
        deviceName = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, String.serializer(), deviceName)
        status2 = status2 or 1
      }
    }
    // Must follow the loop so the structure is closed before the result is returned.
    compositeDecoder.endStructure(descriptor)
    // A missing key gives RenameBody(null), the same result as an explicit null.
    return RenameBody(deviceName as? String)
  }

  override fun serialize(encoder: Encoder, value: RenameBody) {
    val compositeEncoder = encoder.beginStructure(descriptor)
    // Under default-skipping settings, RenameBody(null) encodes as an empty object.
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.deviceName != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.deviceName)
    }
    compositeEncoder.endStructure(descriptor)
  }
}
