/*
 * Room access to draw results. It writes and clears results, finds active results that have no
 * date yet, and reads history and the latest draw as ResultWithBalls.
 */
package uk.co.solrinex.multiapp.data.local.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.Single
import uk.co.solrinex.multiapp.data.local.db.entities.ResultEntity
import uk.co.solrinex.multiapp.data.local.db.views.ResultWithBalls

@Dao
interface ResultDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: ResultEntity): Long

    @Insert
    fun insert(vararg obj: ResultEntity)

    @Delete
    fun delete(obj: ResultEntity)

    @Update
    fun update(obj: ResultEntity)

    /**
     * Clears only the results table; ResultDetailDao has separate delete-all methods for the
     * detail tables.
     */
    @Query("DELETE FROM results")
    fun deleteAll()

    /**
     * Returns null when the id is unknown.
     */
    @Query("SELECT * FROM results WHERE result_id = :resultId")
    fun getById(resultId: Long): ResultEntity?

    @Query("SELECT result_id FROM results WHERE result_date IS NULL AND active = 1 ORDER BY result_id")
    fun getIncompleteResults(): Single<List<Long>>

    /**
     * Results without a date are left out. Draws on the same date are ordered by draw_number,
     * highest first.
     */
    @Query("SELECT * FROM results WHERE lottery_id = :lotteryId AND result_date IS NOT NULL ORDER BY result_date DESC, draw_number DESC")
    fun getDrawHistory(lotteryId: Long): List<ResultWithBalls>

    /**
     * result_date is stored in milliseconds, so dividing by 1000 gives the unixepoch seconds
     * JULIANDAY expects. A draw 179 days old gives 179 and is kept; one 181 days old gives 181 and
     * is dropped. A null date also drops the row.
     */
    @Query("SELECT * FROM results WHERE lottery_id IN (:lotteryIds) AND JULIANDAY('now') - JULIANDAY(result_date / 1000, 'unixepoch') <= 180")
    fun getDrawHistory(lotteryIds: List<Long>): List<ResultWithBalls>

    @Transaction
    @Query("SELECT * FROM results WHERE lottery_id = :lotteryId AND active = 1 ORDER BY result_date DESC, draw_number DESC")
    fun getLatestResult(lotteryId: Long): ResultWithBalls?

    @Transaction
    @Query("SELECT * FROM results WHERE result_id = :resultId")
    fun getResult(resultId: Long): ResultWithBalls?
}
