/*
 * Declares the suspend read, write, count and age-based delete operations for SmsRecord rows.
 */
package com.garmevel.core.database

interface SmsDao {
    suspend fun insert(record: SmsRecord): Long

    suspend fun getMessagesByPhone(phone: String, limit: Int): List<SmsRecord>

    suspend fun getRecentMessages(limit: Int): List<SmsRecord>

    suspend fun getCount(): Int

    suspend fun deleteOlderThan(cutoff: Long): Int
}
