/*
 * True if any outcome in the map is Sent; false when empty.
 */
@file:JvmName("NotifyChannelKt")

package com.garmevel.notify

fun Map<String, DeliveryOutcome>.anySent(): Boolean =
    values.any { it is DeliveryOutcome.Sent }
