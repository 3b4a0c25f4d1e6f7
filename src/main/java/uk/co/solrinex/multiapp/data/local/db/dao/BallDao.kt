/*
 * Stores ball definitions and reads them per lottery by joining each ball to the revision it
 * belongs to.
 */
package uk.co.solrinex.multiapp.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import uk.co.solrinex.multiapp.data.local.db.entities.BallEntity
import uk.co.solrinex.multiapp.data.local.db.views.BallWithLottery

@Dao
interface BallDao {
    /**
     * REPLACE on the key (id, revision_id).
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(ball: BallEntity)

    /**
     * The aliases match BallWithLottery: id becomes ball_id and pick becomes quantity. An empty
     * lotteryIds list returns no rows.
     */
    @Query(
        "SELECT B.id AS ball_id, B.name, B.pick AS quantity, B.max_value, R.lottery_id, B.revision_id, R.start_date " +
            "FROM balls B JOIN revisions R ON R.id = B.revision_id WHERE R.lottery_id IN (:lotteryIds)"
    )
    fun getBalls(lotteryIds: List<Long>): List<BallWithLottery>
}
