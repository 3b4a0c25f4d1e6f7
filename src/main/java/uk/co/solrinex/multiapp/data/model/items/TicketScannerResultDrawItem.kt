package uk.co.solrinex.multiapp.data.model.items

/** A checked line of a scanned ticket: its balls with matches (or a text value) and the outcome. */
data class TicketScannerResultDrawItem(
    val name: String,
    val hasMatchedBalls: Boolean,
    val balls: ArrayList<BallItem>,
    val nonMatchedBallString: String,
    val matchResult: String,
    val hasPrize: Boolean,
)
