package uk.co.solrinex.multiapp.data.model.items

import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.util.sortByAscending

sealed class UserTicketItem {

    /**
     * A ticket in the checker, with its balls matched against a result and the [prize] text they
     * win; [excluded] when the result's day is not one of the ticket's [days] (Calendar days of week).
     */
    data class Checker(
        val id: Long,
        val name: String?,
        var balls: List<BallItem.Match>,
        val prize: String,
        var isEditing: Boolean,
        val lotteryId: Long,
        val generated: Boolean,
        val days: List<Int>,
        val excluded: Boolean,
        val raffleName: String,
        val raffleWins: Int,
        val raffleCount: Int,
    ) : UserTicketItem() {
        /** Balls grouped by the lottery's ball sets, ascending within each; others last. */
        fun ballsInSetOrder(lottery: Lottery): List<BallItem.Match> =
            mutableListOf<BallItem.Match>().apply {
                lottery.ballSets.forEach { ballSet -> addAll(balls.filter { it.ballId == ballSet.id }.sortByAscending()) }
                addAll(balls.filter { !this.contains(it) }.sortByAscending())
            }
    }

    /** A generated ticket; [originalName] is the name it was generated with. */
    data class Generated(
        val id: Long,
        val name: String,
        val balls: List<BallItem.Generated>,
        val savedToChecker: Boolean,
        val originalName: String,
    ) : UserTicketItem()
}
