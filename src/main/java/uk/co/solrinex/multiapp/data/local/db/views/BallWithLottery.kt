package uk.co.solrinex.multiapp.data.local.db.views

import androidx.room.ColumnInfo
import androidx.room.Ignore
import java.util.Date
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery

/**
 * A ball set that players pick from in a lottery's revision: [quantity] numbers up to [maxValue],
 * from the revision starting at [startDate].
 */
data class BallWithLottery(
    @ColumnInfo(name = "ball_id") val ballId: Int,
    val name: String,
    val quantity: Int,
    @ColumnInfo(name = "max_value") val maxValue: Int,
    @ColumnInfo(name = "lottery_id") val lotteryId: Long,
    @ColumnInfo(name = "revision_id") val revisionId: Long,
    @ColumnInfo(name = "start_date") val startDate: Date,
) {
    val lottery: Lottery
        get() = Lottery.values().first { it.id == lotteryId }

    val isMultiplier: Boolean
        get() = lottery.ballSets.any { it.id == ballId && it.isMultiplier }

    val isOptional: Boolean
        get() = lottery.ballSets.any { it.id == ballId && it.isOptional }

    /** Every number of the set, built once so that the selection flags set on them stay. */
    @delegate:Ignore
    val userTicketBallItems: List<BallItem.UserTicket> by lazy {
        val minValue = lottery.ballSets.firstOrNull { it.id == ballId }?.minValue ?: 1
        (minValue..maxValue).map { BallItem.UserTicket(it.toString(), ballId, lottery) }
    }
}
