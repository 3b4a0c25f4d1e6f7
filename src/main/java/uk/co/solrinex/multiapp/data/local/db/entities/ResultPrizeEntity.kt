package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/** A prize of a result in one country: its winners and amounts; [rollover] and [rolldown] are 1 when set. */
@Entity(tableName = "result_prizes", primaryKeys = ["result_id", "country_id", "prize_id"])
data class ResultPrizeEntity(
    @ColumnInfo(name = "result_id") val resultId: Long,
    @ColumnInfo(name = "country_id") val countryId: Int,
    @ColumnInfo(name = "prize_id") val prizeId: Int,
    val winners: Double?,
    val amount: Double?,
    @ColumnInfo(name = "total_amount") val totalAmount: Double?,
    val rollover: Int,
    val rolldown: Int?,
)
