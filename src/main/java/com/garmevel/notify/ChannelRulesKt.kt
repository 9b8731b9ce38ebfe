/*
 * Quota helpers for ChannelRules; UNLIMITED means no daily cap.
 */
@file:JvmName("ChannelRulesKt")

package com.garmevel.notify

fun ChannelRules.hasQuota(): Boolean {
    val limit = dailyLimit()
    return limit == ChannelRules.UNLIMITED || sentToday() < limit
}

/**
 * Limit 5 with 7 sent yields 0, never negative.
 */
fun ChannelRules.remaining(): Int = when (val limit = dailyLimit()) {
    ChannelRules.UNLIMITED -> Int.MAX_VALUE
    else -> (limit - sentToday()).coerceAtLeast(0)
}
