package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/** One draw of a lottery; a row without a result date is known but not yet fetched. */
@Entity(tableName = "results")
data class ResultEntity(
    @ColumnInfo(name = "lottery_id") val lotteryId: Long,
    @PrimaryKey @ColumnInfo(name = "result_id") val resultId: Long,
    val active: Boolean,
    @ColumnInfo(name = "result_date") val resultDate: Date?,
    @ColumnInfo(name = "revision_id") val revisionId: Long?,
    @ColumnInfo(name = "draw_number") val drawNumber: Int?,
    @ColumnInfo(name = "ball_set_id") val ballSetId: Int?,
    @ColumnInfo(name = "machine_id") val machineId: Int?,
    @ColumnInfo(name = "last_updated") val lastUpdated: Date?,
)
