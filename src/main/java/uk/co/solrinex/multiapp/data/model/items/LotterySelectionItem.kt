package uk.co.solrinex.multiapp.data.model.items

import uk.co.solrinex.multiapp.data.model.lottery.Lottery

/** A lottery in the selection list, at [position], chosen or not. */
data class LotterySelectionItem(
    var position: Long,
    val lottery: Lottery,
    var selected: Boolean,
)
