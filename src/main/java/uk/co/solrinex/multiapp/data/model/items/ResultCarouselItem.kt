package uk.co.solrinex.multiapp.data.model.items

import androidx.annotation.DrawableRes
import uk.co.solrinex.multiapp.data.local.db.views.ResultWithBalls
import uk.co.solrinex.multiapp.data.model.lottery.Lottery

/** A result in the checker's carousel, with its prizes and the results of its raffles. */
class ResultCarouselItem(
    lottery: Lottery,
    result: ResultWithBalls,
    isFadedOut: Boolean,
    @DrawableRes val calendarIconId: Int,
    val prizes: List<PrizeItem>,
    val childResults: List<ResultWithBalls>,
    val childPrizes: List<PrizeItem>,
) : ResultItem(lottery, result) {
    var active: Boolean = !isFadedOut
}
