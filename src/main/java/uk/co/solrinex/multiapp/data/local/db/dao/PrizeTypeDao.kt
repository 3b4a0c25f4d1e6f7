/*
 * Reads the prize tiers of one group in one revision, and writes or deletes tiers.
 */
package uk.co.solrinex.multiapp.data.local.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import uk.co.solrinex.multiapp.data.local.db.entities.PrizeTypeEntity

@Dao
interface PrizeTypeDao {
    /**
     * Returns an empty list when the group has no tiers in that revision.
     */
    @Query("SELECT * FROM prize_types WHERE group_id = :groupId AND revision_id = :revisionId")
    fun get(groupId: Long, revisionId: Long): List<PrizeTypeEntity>

    @Delete
    fun delete(prizeType: PrizeTypeEntity)

    /**
     * REPLACE on (prize_id, group_id, revision_id); the whole list is inserted in one transaction.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(prizeTypes: List<PrizeTypeEntity>)
}
