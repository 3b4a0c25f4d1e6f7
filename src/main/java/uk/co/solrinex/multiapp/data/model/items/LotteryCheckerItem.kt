package uk.co.solrinex.multiapp.data.model.items

import uk.co.solrinex.multiapp.data.model.lottery.Lottery

/** A lottery's card in the checker: its recent results and the user's tickets. */
data class LotteryCheckerItem(
    val lottery: Lottery,
    val results: List<ResultCarouselItem>,
    val userTickets: MutableList<UserTicketItem.Checker>,
    val isFadedOut: Boolean,
) {
    var isEditing: Boolean = false
}
