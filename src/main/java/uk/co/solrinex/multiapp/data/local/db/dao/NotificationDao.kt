/*
 * Stores alerts keyed by (type, lottery_id), so each lottery has at most one alert of each type.
 */
package uk.co.solrinex.multiapp.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import uk.co.solrinex.multiapp.data.local.db.entities.NotificationEntity
import uk.co.solrinex.multiapp.data.model.enums.NotificationType

@Dao
interface NotificationDao {
    /**
     * Turning an alert on again replaces its stored value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(notification: NotificationEntity)

    @Query("DELETE FROM notifications WHERE type = :type AND lottery_id = :lotteryId")
    fun delete(type: NotificationType, lotteryId: Long)

    /**
     * An empty lotteryIds list returns no rows.
     */
    @Query("SELECT * FROM notifications WHERE lottery_id IN (:lotteryIds)")
    fun getByLotteries(lotteryIds: List<Long>): List<NotificationEntity>
}
