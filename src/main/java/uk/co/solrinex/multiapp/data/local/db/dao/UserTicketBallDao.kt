/*
 * Stores the numbers of a user's ticket and deletes them per ticket. Inserts use the default ABORT
 * strategy, so a duplicate key throws.
 */
package uk.co.solrinex.multiapp.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import uk.co.solrinex.multiapp.data.local.db.entities.UserTicketBallEntity

@Dao
interface UserTicketBallDao {
    @Insert
    fun insert(ball: UserTicketBallEntity)

    @Insert
    fun insertAll(balls: List<UserTicketBallEntity>)

    /**
     * Removes every ball of the ticket.
     */
    @Query("DELETE FROM user_ticket_balls WHERE ticket_id = :ticketId")
    fun delete(ticketId: Long)
}
