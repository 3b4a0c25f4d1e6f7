package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A lottery the app holds data for: whether and where the user selected it, and its next draw. */
@Entity(tableName = "lotteries")
data class LotteryEntity(
    @PrimaryKey val id: Long,
    val order: Int,
    val selected: Boolean,
    @ColumnInfo(name = "draw_countdown") val drawCountdown: Long,
    @ColumnInfo(name = "lottery_name") var lotteryName: String?,
    @ColumnInfo(name = "results_max_age_day") var resultsMaxAgeDay: Int,
    @ColumnInfo(name = "can_be_selected") val canBeSelected: Boolean,
)
