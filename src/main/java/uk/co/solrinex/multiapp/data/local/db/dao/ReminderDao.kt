/*
 * Stores reminders and reads them per lottery, ordered by day, then hour, then minute.
 */
package uk.co.solrinex.multiapp.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import uk.co.solrinex.multiapp.data.local.db.entities.ReminderEntity

@Dao
interface ReminderDao {
    /**
     * Uses the default ABORT strategy and returns the rowid of the inserted row.
     */
    @Insert
    fun insert(reminder: ReminderEntity): Long

    @Query("DELETE FROM reminders WHERE id = :id")
    fun deleteById(id: Long)

    /**
     * Returns null when no reminder has this id.
     */
    @Query("SELECT * FROM reminders WHERE id = :id")
    fun getById(id: Long): ReminderEntity?

    @Query("SELECT * FROM reminders WHERE lottery_id = :lotteryId ORDER BY day, hour, minute")
    fun getByLottery(lotteryId: Long): List<ReminderEntity>
}
