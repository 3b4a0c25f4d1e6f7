/*
 * Holds the outcome of checking one result: the matched balls, the prize text and the raffle
 * counts.
 */
package uk.co.solrinex.multiapp.data.model.items

import java.util.Date
import uk.co.solrinex.multiapp.data.model.items.BallItem.Match
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.util.sortByAscending

data class ResultCheckItem(
    val resultId: Long,
    val lottery: Lottery,
    val resultDate: Date?,
    val drawNumber: Int?,
    var balls: ArrayList<Match>,
    var prize: String,
    var raffleWins: Int,
    var raffleName: String,
    var raffleCount: Int,
) {
    /**
     * Groups the balls in the order of the lottery's ball sets, each group sorted ascending; balls
     * whose ballId matches no set are left out.
     */
    fun ballsInSetOrder(): List<Match> =
        mutableListOf<Match>().apply {
            lottery.ballSets.forEach { ballSet ->
                val ballsBySet = balls.filter { it.ballId == ballSet.id }
                addAll(ballsBySet.sortByAscending())
            }
        }
}
