/*
 * Channel sending rules; a daily limit equal to UNLIMITED means no cap.
 */
package com.garmevel.notify

interface ChannelRules {
    fun minLevel(): NotifyLevel
    fun dailyLimit(): Int
    fun sentToday(): Int

    companion object {
        const val UNLIMITED = 0
    }
}
