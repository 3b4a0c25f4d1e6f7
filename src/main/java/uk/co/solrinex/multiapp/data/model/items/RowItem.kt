package uk.co.solrinex.multiapp.data.model.items

import uk.co.solrinex.multiapp.data.model.enums.RowItemType
import uk.co.solrinex.multiapp.data.model.lottery.Lottery

/** A row of drawn balls, or a header [title] above them. */
data class RowItem(
    val type: RowItemType,
    val title: String,
    val ballRow: List<BallItem.IBallItem>,
    val lottery: Lottery,
)
