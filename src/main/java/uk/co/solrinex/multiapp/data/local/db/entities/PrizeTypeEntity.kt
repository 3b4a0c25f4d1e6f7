package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/** A prize tier of a revision, as the prize table names and orders it. */
@Entity(tableName = "prize_types", primaryKeys = ["prize_id", "group_id", "revision_id"])
data class PrizeTypeEntity(
    @ColumnInfo(name = "prize_id") val prizeId: Int,
    @ColumnInfo(name = "group_id") val groupId: Int,
    @ColumnInfo(name = "revision_id") val revisionId: Long,
    val name: String,
    val currency: String,
    val order: Int,
)
