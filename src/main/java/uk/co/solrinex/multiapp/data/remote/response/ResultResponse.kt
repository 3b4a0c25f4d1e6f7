package uk.co.solrinex.multiapp.data.remote.response

import java.util.Date

/** One draw's result with its balls, prizes per country, jackpots and additional information. */
data class ResultResponse(
    val id: Long,
    val lotteryId: Long,
    val active: Boolean,
    val resultDate: Date?,
    val revisionId: Long?,
    val drawNumber: Int?,
    val ballSetId: Int?,
    val machineId: Int?,
    val lastUpdated: Date?,
    val balls: List<Ball>?,
    val prizes: List<Prize>?,
    val jackpots: List<Jackpot>?,
    val information: List<Information>?
) {
    data class Ball(val ballId: Int, val value: String, val drawn: Int)

    data class Prize(
        val countryId: Int,
        val prizeId: Int,
        val winners: Double?,
        val amount: Double?,
        val totalAmount: Double?,
        val rollover: Int,
        val rolldown: Int?
    )

    data class Jackpot(val countryId: Int, val jackpot: Double, val currency: String)

    /** A value of the revision's information type [typeId]. */
    data class Information(val typeId: Int, val value: Double)
}
