package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/** A drawn ball of a result: its ball set, value and draw order (0 when unknown). */
@Entity(tableName = "result_balls", primaryKeys = ["result_id", "ball_id", "value", "drawn"])
data class ResultBallEntity(
    @ColumnInfo(name = "result_id") val resultId: Long,
    @ColumnInfo(name = "ball_id") val ballId: Int,
    val value: String,
    val drawn: Int,
)
