/*
 * Wraps a stored result and its balls for display, mapping them once at construction into a date
 * string, ascending ball items and a sortable flag. The two ordering methods regroup those balls
 * by the lottery's ball sets and put balls of unlisted sets last.
 */
package uk.co.solrinex.multiapp.data.model.items

import uk.co.solrinex.multiapp.data.local.db.entities.ResultBallEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultEntity
import uk.co.solrinex.multiapp.data.local.db.views.ResultWithBalls
import uk.co.solrinex.multiapp.data.model.items.BallItem.Result
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.util.sortByAscending
import uk.co.solrinex.multiapp.util.sortByDrawOrder
import uk.co.solrinex.multiapp.util.toResultDate

open class ResultItem(
    val lottery: Lottery,
    private val resultWithBalls: ResultWithBalls,
) {
    val result: ResultEntity = resultWithBalls.result

    var ballsSortable = false
    var resultDate: String = ""
    var balls: List<Result> = ArrayList()

    /**
     * This block runs after the field initialisers above it, so the values that mapResult assigns
     * are not reset to their defaults.
     */
    init {
        mapResult()
    }

    /**
     * If Ball Set exists, return balls in Ball Set order
     */
    fun ballsInSetOrder(): List<Result> =
        mutableListOf<Result>().apply {
            lottery.ballSets.forEach { ballSet ->
                val ballsBySet = balls.filter { it.ballId == ballSet.id }
                addAll(ballsBySet.sortByAscending())
            }
            // Balls already added are skipped, so balls whose ballId matches no set end up last,
            // in ascending order.
            val otherSetsBalls = balls.filter { !this.contains(it) }
            addAll(otherSetsBalls.sortByAscending())
        }

    /**
     * If Ball Set exists, return balls in Ball Set order, sorted by draw order
     */
    fun ballsInSetOrderSortedByDrawOrder(): List<Result> =
        mutableListOf<Result>().apply {
            lottery.ballSets.forEach { ballSet ->
                val ballsBySet = balls.filter { it.ballId == ballSet.id }
                // Within each set, balls follow draw order; the leftover balls added below stay
                // ascending.
                addAll(ballsBySet.sortByDrawOrder())
            }
            val otherSetsBalls = balls.filter { !this.contains(it) }
            addAll(otherSetsBalls.sortByAscending())
        }

    private fun mapResult() {
        if (lottery.showDrawInsteadOfTime) {
            resultWithBalls.result.drawNumber.toString()
        }

        this.resultDate =
            resultWithBalls.result.resultDate?.toResultDate(lottery.showTimeForResults) ?: ""

        val resultBalls = resultWithBalls.balls ?: emptyList()
        this.balls = resultBalls.map { createBallItem(it) }.sortByAscending()

        // This is true only if every ball has a positive drawOrder; with no balls, all() returns
        // true.
        this.ballsSortable = this.balls.all { it.drawOrder > 0 }
    }

    /**
     * This is called from init, so an override runs before the subclass's own properties are
     * initialised.
     */
    open fun createBallItem(ball: ResultBallEntity): Result =
        Result(
            ball.drawn,
            ball.value,
            ball.ballId,
            lottery,
        )
}
