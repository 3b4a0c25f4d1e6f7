/*
 * Room assembles a user ticket and all user_ticket_balls rows whose ticket_id equals its id.
 */
package uk.co.solrinex.multiapp.data.local.db.views

import androidx.room.Embedded
import androidx.room.Relation
import uk.co.solrinex.multiapp.data.local.db.entities.UserTicketBallEntity
import uk.co.solrinex.multiapp.data.local.db.entities.UserTicketEntity

/** A user ticket with its numbers. */
class UserTicketWithBalls {
    @Embedded
    lateinit var userTicket: UserTicketEntity

    /**
     * Being lateinit, reading it before Room assigns it throws.
     */
    @Relation(parentColumn = "id", entityColumn = "ticket_id")
    lateinit var balls: List<UserTicketBallEntity>
}
