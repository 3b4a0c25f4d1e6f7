/*
 * Stores revisions and fetches several by id. Ids without a row are missing from the returned
 * list, and an empty ids list returns nothing.
 */
package uk.co.solrinex.multiapp.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import uk.co.solrinex.multiapp.data.local.db.entities.RevisionEntity

@Dao
interface RevisionDao {
    /**
     * REPLACE returns the rowid of the written row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(revision: RevisionEntity): Long

    @Query("SELECT * FROM revisions WHERE id IN (:ids)")
    fun getByIds(ids: List<Long>): List<RevisionEntity>
}
