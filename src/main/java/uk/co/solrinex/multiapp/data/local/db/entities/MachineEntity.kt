package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/** A draw machine of a revision. */
@Entity(tableName = "machines", primaryKeys = ["id", "revision_id"])
data class MachineEntity(
    val id: Int,
    @ColumnInfo(name = "revision_id") val revisionId: Long,
    val name: String,
)
