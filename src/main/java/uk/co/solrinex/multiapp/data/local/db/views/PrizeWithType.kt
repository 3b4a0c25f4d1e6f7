package uk.co.solrinex.multiapp.data.local.db.views

import androidx.room.ColumnInfo

/**
 * A prize of a result in one country, with its tier's name and order. Missing winners or amounts
 * are null; [rollover] and [rolldown] are 1 when the prize rolled over or down.
 */
data class PrizeWithType(
    val name: String,
    val order: Int,
    @ColumnInfo(name = "prize_id") val prizeId: Int,
    val currency: String,
    val winners: Double?,
    val amount: Double?,
    @ColumnInfo(name = "total_amount") val totalAmount: Double?,
    val rollover: Int,
    val rolldown: Int?,
)
