package uk.co.solrinex.multiapp.data.model.items

/**
 * A row of a prize table. Winners and amounts of -1 are unknown; [specificPrize] replaces the amount
 * (e.g. a free ticket) and [totalWinners] sums the winners of all countries.
 */
data class PrizeItem(
    val name: String,
    val order: Int,
    val isTotal: Boolean,
    val currency: String,
    val winners: Double?,
    var amount: Double,
    val totalAmount: Double?,
    val id: Int,
    val rollover: Boolean,
    val rolldown: Boolean,
    var totalWinners: Double? = null,
) {
    var specificPrize: String? = null
}
