package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/** The jackpot of a result in one country. */
@Entity(tableName = "result_jackpots", primaryKeys = ["result_id", "country_id"])
data class ResultJackpotEntity(
    @ColumnInfo(name = "result_id") val resultId: Long,
    @ColumnInfo(name = "country_id") val countryId: Int,
    val jackpot: Double,
    val currency: String,
)
