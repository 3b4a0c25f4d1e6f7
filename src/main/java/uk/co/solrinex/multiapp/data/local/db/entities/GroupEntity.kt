package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/** A group of prize types of a revision. */
@Entity(tableName = "prize_groups", primaryKeys = ["id", "revision_id"])
data class GroupEntity(
    val id: Long,
    @ColumnInfo(name = "revision_id") val revisionId: Long,
    val name: String,
    @ColumnInfo(name = "group_order") val groupOrder: Int,
)
