@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
@file:OptIn(InternalSerializationApi::class)

package com.garmevel.core.scheduler

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import unnamed.AutomationRule

/** AutomationRule's fields in order; every field is optional and a missing one takes the rule's default. */
object AutomationRuleSerializer : GeneratedSerializer<AutomationRule> {
    private val names = listOf("id", "name", "enabled", "triggerType", "triggerParams", "actionType", "params", "cooldownMs", "createdAt", "logs")

    override val descriptor: SerialDescriptor = run {
        val builder = PluginGeneratedSerialDescriptor("com.garmevel.core.scheduler.AutomationRule", this, 10)
        names.forEach { builder.addElement(it, true) }
        builder
    }

    private fun child(i: Int) = AutomationRule.childSerializers[i].value as KSerializer<Any>

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer, StringSerializer, BooleanSerializer, StringSerializer, child(4),
        StringSerializer, child(6), LongSerializer, LongSerializer, child(9)
    )

    override fun deserialize(decoder: Decoder): AutomationRule {
        val desc = descriptor
        val c = decoder.beginStructure(desc)
        var seen = 0
        val v = arrayOfNulls<Any>(10)
        while (true) {
            val index = c.decodeElementIndex(desc)
            if (index == -1) break
            if (index !in 0..9) throw UnknownFieldException(index)
            v[index] = c.decodeSerializableElement(desc, index, childSerializers()[index] as KSerializer<Any>)
            seen = seen or (1 shl index)
        }
        c.endStructure(desc)
        return AutomationRule(seen, v[0] as String?, v[1] as String?, v[2] as Boolean? ?: false, v[3] as String?, v[4] as Map<*, *>?,
            v[5] as String?, v[6] as Map<*, *>?, v[7] as Long? ?: 0L, v[8] as Long? ?: 0L, v[9] as List<*>?)
    }

    override fun serialize(encoder: Encoder, value: AutomationRule) {
        val desc = descriptor
        val c = encoder.beginStructure(desc)
        val fields = listOf(value.id, value.name, value.enabled, value.triggerType, value.triggerParams, value.actionType,
            value.params, value.cooldownMs, value.createdAt, value.logs)
        val serializers = childSerializers()
        fields.forEachIndexed { i, f -> c.encodeSerializableElement(desc, i, serializers[i] as KSerializer<Any>, f) }
        c.endStructure(desc)
    }
}
