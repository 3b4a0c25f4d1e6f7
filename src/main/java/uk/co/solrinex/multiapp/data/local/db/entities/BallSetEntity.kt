package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/** A physical set of balls a revision's draws may use. */
@Entity(tableName = "ball_sets", primaryKeys = ["id", "revision_id"])
data class BallSetEntity(
    val id: Int,
    @ColumnInfo(name = "revision_id") val revisionId: Long,
    val name: String,
)
