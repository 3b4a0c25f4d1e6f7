package uk.co.solrinex.multiapp.data.model.lottery

/**
 * A prize tier: a ticket matching [mainBalls] main and [specialBalls] special balls wins the prize
 * [prizeId] of the result's prize table; [specificPrize] is shown instead of an amount when set.
 */
data class PrizeMatchConfig(
    val prizeId: Int,
    val specificPrize: String?,
    val mainBalls: Int,
    val specialBalls: Int,
)
