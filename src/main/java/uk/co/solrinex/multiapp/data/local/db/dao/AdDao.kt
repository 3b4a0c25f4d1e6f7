/*
 * Room access to the ads table, keyed by position. Each single getter reads one fixed slot, and
 * getBannerAds reads the three banner slots.
 */
package uk.co.solrinex.multiapp.data.local.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import uk.co.solrinex.multiapp.data.local.db.entities.AdvertEntity

@Dao
interface AdDao {
    /**
     * With REPLACE, a new ad for an existing position overwrites the whole row, including the
     * device-side lastShown and visitsRemaining.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: AdvertEntity): Long

    /**
     * Uses the default ABORT strategy. A duplicate position throws SQLiteConstraintException and
     * rolls back the whole vararg batch.
     */
    @Insert
    fun insert(vararg obj: AdvertEntity)

    @Delete
    fun delete(obj: AdvertEntity)

    @Update
    fun update(obj: AdvertEntity)

    @Query("SELECT * FROM ads WHERE position = 'p1' OR position = 'p2' OR position= 'p3'")
    fun getBannerAds(): List<AdvertEntity>

    /**
     * Returns null when no row has this position; the same holds for the other single-slot
     * getters.
     */
    @Query("SELECT * FROM ads where position = 'full'")
    fun getFullScreenAd(): AdvertEntity?

    @Query("SELECT * FROM ads where position = 'admob'")
    fun getAdMob(): AdvertEntity?

    @Query("SELECT * FROM ads where position = 'g1'")
    fun getGeneratorAd(): AdvertEntity?

    @Query("SELECT * FROM ads where position = 'b1'")
    fun getDrawDetailAd(): AdvertEntity?

    @Query("SELECT * FROM ads where position = 's1'")
    fun getScannerAd(): AdvertEntity?

    @Query("SELECT * FROM ads")
    fun getAll(): List<AdvertEntity>
}
