/*
 * Room access to user tickets, covering both entered tickets and generated ones. A generated
 * ticket appears in getTickets only after saveGeneratedTicket sets saved_to_checker.
 * revertSavedGeneratedTicket clears that flag again. The generated list and the last generated
 * ticket are read newest first by timestamp.
 */
package uk.co.solrinex.multiapp.data.local.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import uk.co.solrinex.multiapp.data.local.db.entities.UserTicketEntity
import uk.co.solrinex.multiapp.data.local.db.views.UserTicketWithBalls

@Dao
interface UserTicketDao {
    /**
     * REPLACE returns the rowid of the written row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(ticket: UserTicketEntity): Long

    /**
     * Uses the default ABORT strategy. A duplicate id throws and rolls back the whole batch.
     */
    @Insert
    fun insert(vararg tickets: UserTicketEntity)

    @Delete
    fun delete(ticket: UserTicketEntity)

    @Update
    fun update(ticket: UserTicketEntity)

    /**
     * A null name or days writes NULL to that column.
     */
    @Query("UPDATE user_tickets SET name = :name, days = :days WHERE id = :id")
    fun update(name: String?, id: Long, days: String?)

    @Query("DELETE FROM user_tickets WHERE id = :ticketId")
    fun deleteById(ticketId: Long)

    /**
     * saved_to_checker is not tested, so generated tickets already saved to the checker are
     * deleted as well.
     */
    @Query("DELETE FROM user_tickets WHERE lottery_id = :lotteryId AND generated = 1")
    fun deleteGeneratedTickets(lotteryId: Long)

    /**
     * Puts a generated ticket into the getTickets list and renames it.
     */
    @Query("UPDATE user_tickets SET saved_to_checker = 1, name = :name WHERE id = :id")
    fun saveGeneratedTicket(id: Long, name: String?)

    @Query("DELETE FROM user_tickets")
    fun deleteAll()

    /**
     * Takes a generated ticket back out of getTickets but keeps it among the generated tickets.
     */
    @Query("UPDATE user_tickets SET saved_to_checker = 0 WHERE id = :id")
    fun revertSavedGeneratedTicket(id: Long)

    @Query("SELECT * FROM user_tickets WHERE lottery_id = :lotteryId AND generated = 1 ORDER BY timestamp DESC")
    fun getGeneratedTickets(lotteryId: Long): List<UserTicketWithBalls>

    /**
     * Returns entered tickets plus generated tickets that were saved to the checker.
     */
    @Query("SELECT * FROM user_tickets WHERE (generated = 0 OR saved_to_checker = 1)")
    fun getTickets(): List<UserTicketWithBalls>

    /**
     * Returns null when the id is unknown.
     */
    @Query("SELECT * FROM user_tickets WHERE id = :ticketId")
    fun getTicket(ticketId: Long): UserTicketWithBalls?

    @Query("SELECT * FROM user_tickets WHERE lottery_id = :lotteryId AND generated = 1 ORDER BY timestamp DESC")
    fun getLastGenerated(lotteryId: Long): UserTicketWithBalls?
}
