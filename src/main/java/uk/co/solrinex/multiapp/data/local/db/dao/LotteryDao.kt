/*
 * Room access to lotteries: storing them, keeping the user's selection and order, and two lookups.
 * Both lookups find results drawn on the same date as a given result and revision. updateOrder and
 * deselectOtherLotteries together set the selection. The first selects and orders one lottery; the
 * second clears every lottery left out of a list.
 */
package uk.co.solrinex.multiapp.data.local.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import uk.co.solrinex.multiapp.data.local.db.entities.LotteryEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultRaffleEntity
import uk.co.solrinex.multiapp.data.local.db.views.ResultWithBalls

@Dao
interface LotteryDao {
    /**
     * REPLACE returns the rowid of the written row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: LotteryEntity): Long

    /**
     * Uses the default ABORT strategy. A duplicate id throws and rolls back the whole batch.
     */
    @Insert
    fun insert(vararg obj: LotteryEntity)

    @Delete
    fun delete(obj: LotteryEntity)

    @Update
    fun update(obj: LotteryEntity)

    /**
     * Sets the order and also marks the lottery selected. An unknown id changes nothing.
     */
    @Query("UPDATE lotteries SET `order` = :order, selected = 1 WHERE id = :lotteryId")
    fun updateOrder(lotteryId: Long, order: Int)

    /**
     * Returns null when no lottery has this id.
     */
    @Query("SELECT * FROM lotteries WHERE id = :id")
    fun getById(id: Long): LotteryEntity?

    @Query("SELECT * FROM lotteries WHERE selected = 1 AND can_be_selected = 1  ORDER BY `order`")
    fun getAll(): List<LotteryEntity>

    /**
     * Returns the balls of results that share result_date with the given result and revision,
     * limited to the fixed lottery ids listed. Each row joins a ball with its result. A given
     * result with a null date matches nothing.
     */
    @Query("SELECT * FROM `result_balls` B JOIN `results` R ON R.result_id == B.result_id WHERE B.result_id IN (SELECT `result_id` FROM results WHERE `result_date` IN (SELECT `result_date` FROM results WHERE result_id=:id AND revision_id=:revision) AND lottery_id IN (394, 545, 449, 546,578, 547, 550, 554, 701, 599, 552, 553, 555, 710, 332, 332, 766, 440, 568, 651, 574))")
    fun getRafflesFromResult(id: Long, revision: Long): List<ResultRaffleEntity>

    /**
     * Uses the same date match, but the caller chooses the lotteries in childIds. An empty list
     * returns nothing.
     */
    @Query("SELECT * FROM `results` B WHERE B.result_id IN (SELECT `result_id` FROM results WHERE `result_date` IN (SELECT `result_date` FROM results WHERE result_id=:id AND revision_id=:revision) AND lottery_id IN (:childIds))")
    fun getChildrenFromResult(id: Long, revision: Long, childIds: List<Long>): List<ResultWithBalls>

    /**
     * Every lottery not in lotteryIds is deselected and given order -1. With an empty list, every
     * lottery is deselected.
     */
    @Query("UPDATE lotteries SET selected = 0, `order` = -1 WHERE id NOT IN (:lotteryIds)")
    fun deselectOtherLotteries(lotteryIds: List<Long>)
}
