/*
 * Writes ball sets and looks one up by id.
 */
package uk.co.solrinex.multiapp.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import uk.co.solrinex.multiapp.data.local.db.entities.BallSetEntity

@Dao
interface BallSetDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(ballSet: BallSetEntity)

    /**
     * The key is (id, revision_id) but only id is matched, so LIMIT 1 keeps a single row when
     * several revisions share that id.
     */
    @Query("SELECT * FROM ball_sets WHERE id = :id LIMIT 1")
    fun getById(id: Int): BallSetEntity?
}
