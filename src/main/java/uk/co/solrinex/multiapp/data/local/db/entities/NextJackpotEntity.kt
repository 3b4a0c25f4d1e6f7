package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import java.util.Date

/** The estimated jackpot of a lottery's next draw in a country. */
@Entity(tableName = "next_jackpots", primaryKeys = ["lottery_id", "country_id"])
data class NextJackpotEntity(
    @ColumnInfo(name = "lottery_id") val lotteryId: Long,
    @ColumnInfo(name = "country_id") val countryId: Int,
    val jackpot: Double,
    val currency: String,
    @ColumnInfo(name = "draw_date") val drawDate: Date?,
)
