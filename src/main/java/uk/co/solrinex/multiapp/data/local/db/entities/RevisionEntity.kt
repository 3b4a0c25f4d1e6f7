package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/** A version of a lottery's rules (balls, prizes, machines) valid from [startDate]. */
@Entity(tableName = "revisions")
data class RevisionEntity(
    @ColumnInfo(name = "lottery_id") val lotteryId: Long,
    @PrimaryKey val id: Long,
    @ColumnInfo(name = "start_date") val startDate: Date?,
    @ColumnInfo(name = "balls_in_order") val ballsInOrder: Boolean,
    @ColumnInfo(name = "multiple_draws_per_day") val multipleDrawsPerDay: Boolean,
)
