/*
 * Writes draw machines and looks one up by id.
 */
package uk.co.solrinex.multiapp.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import uk.co.solrinex.multiapp.data.local.db.entities.MachineEntity

@Dao
interface MachineDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(machine: MachineEntity)

    /**
     * Only id is matched, although the key also has revision_id; LIMIT 1 keeps one row when
     * several revisions share that id.
     */
    @Query("SELECT * FROM machines WHERE id = :id LIMIT 1")
    fun getById(id: Int): MachineEntity?
}
