package uk.co.solrinex.multiapp.data.model.items

import uk.co.solrinex.multiapp.data.model.lottery.Lottery

/** A ball as the screens show it: drawn, matched against a ticket, generated, or offered for picking. */
sealed class BallItem {

    /** [ballId] is the ball set the ball belongs to (1 for the main numbers). */
    interface IBallItem {
        val value: String
        val ballId: Int
        val lottery: Lottery
    }

    /** A drawn ball; [drawOrder] is its place in the draw, 0 when unknown. */
    data class Result(
        val drawOrder: Int,
        override val value: String,
        override val ballId: Int,
        override val lottery: Lottery,
    ) : BallItem(), IBallItem

    /** A ticket or result ball and whether it matched; [displayBallId] colours it as another set. */
    data class Match(
        var match: Boolean = false,
        var isEditing: Boolean = false,
        override val value: String,
        override val ballId: Int,
        override val lottery: Lottery,
        val displayBallId: Int? = null,
        val showPlusInsteadOfMark: Boolean = false,
        val isNoResultsPlaceholder: Boolean = false,
    ) : BallItem(), IBallItem

    /** A number generator ball; not [generated] while it still shows a placeholder. */
    data class Generated(
        var generated: Boolean,
        override var value: String,
        override val ballId: Int,
        override val lottery: Lottery,
    ) : BallItem(), IBallItem

    /** A number the user can pick for a ticket. */
    data class UserTicket(
        override val value: String,
        override val ballId: Int,
        override val lottery: Lottery,
    ) : BallItem(), IBallItem {
        var isSelected: Boolean = false
        var isDisabled: Boolean = false
    }
}
