/*
 * Records one mail send attempt as a Room row that can also be serialized, with outcome holding
 * one of the companion constants.
 */
package com.garmevel.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Outcome and success are stored separately, and nothing here keeps them in agreement.
 */
@Entity(tableName = "mail_send_records")
@Serializable
data class MailSendRecord(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val channel: String = "mail",
    val scene: String,
    val subject: String,
    val recipient: String,
    val outcome: String = OUTCOME_SENT,   // sent / skipped / failed
    val success: Boolean,
    val error: String = "",
    val sent_at: Long = System.currentTimeMillis()
) {
    /**
     * The DAO count queries repeat these values as SQL literals, so renaming one means changing
     * those queries too.
     */
    companion object {
        const val OUTCOME_SENT = "sent"
        const val OUTCOME_FAILED = "failed"
        const val OUTCOME_SKIPPED = "skipped"
    }
}
