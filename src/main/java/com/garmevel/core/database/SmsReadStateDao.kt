package com.garmevel.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SmsReadStateDao {
    /**
     * A state for a msg_id that is already stored replaces the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(state: SmsReadState)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(states: List<SmsReadState>)

    /**
     * Ids without a stored state are simply absent from the result.
     */
    @Query("SELECT * FROM sms_read_state WHERE msg_id IN (:ids)")
    suspend fun getReadStates(ids: List<Long>): List<SmsReadState>
}
