package uk.co.solrinex.multiapp.data.local.db.entities

import androidx.room.ColumnInfo

/** A ball of a raffle drawn with a result, with the raffle's lottery (a query row, not a table). */
data class ResultRaffleEntity(
    @ColumnInfo(name = "result_id") val resultId: Long,
    @ColumnInfo(name = "ball_id") val ballId: Int,
    val value: String?,
    val drawn: Int,
    @ColumnInfo(name = "lottery_id") val lotteryId: Long,
)
