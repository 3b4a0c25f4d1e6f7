package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/** A ball set a player picks from in a revision: [pick] numbers from 1 (or the set's minimum) to [maxValue]. */
@Entity(tableName = "balls", primaryKeys = ["id", "revision_id"])
data class BallEntity(
    val id: Int,
    @ColumnInfo(name = "revision_id") val revisionId: Long,
    val name: String,
    val pick: Int,
    @ColumnInfo(name = "max_value") val maxValue: Int,
)
