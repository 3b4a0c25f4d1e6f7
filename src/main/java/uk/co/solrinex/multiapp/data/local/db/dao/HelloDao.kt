/*
 * Room access to the data a hello response leaves behind. The hello, update, game and message
 * tables are read only at id 0, so each REPLACE insert there overwrites the previous copy. Next
 * jackpots and tickets are stored per lottery. deleteNextJackpots and deleteTicket clear one
 * lottery's rows so that a fresh set can take their place. Reads come back as a nullable value, a
 * Single or a LiveData.
 */
package uk.co.solrinex.multiapp.data.local.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Single
import uk.co.solrinex.multiapp.data.local.db.entities.GameEntity
import uk.co.solrinex.multiapp.data.local.db.entities.HelloEntity
import uk.co.solrinex.multiapp.data.local.db.entities.MessageEntity
import uk.co.solrinex.multiapp.data.local.db.entities.NextJackpotEntity
import uk.co.solrinex.multiapp.data.local.db.entities.TicketEntity
import uk.co.solrinex.multiapp.data.local.db.entities.UpdateEntity

/** What hello stores: the hello itself (one row), update, games, message, next jackpots and ticket links. */
@Dao
interface HelloDao {
    /**
     * Every hello read matches id = 0 only, so a hello saved under any other id is never read
     * back.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(hello: HelloEntity)

    /**
     * Blocking call; returns null before any hello is stored.
     */
    @Query("SELECT * FROM hello WHERE id = 0")
    fun get(): HelloEntity?

    /** Fails with EmptyResultSetException before the first hello. */
    @Query("SELECT * FROM hello WHERE id = 0")
    fun getSingle(): Single<HelloEntity>

    /**
     * Emits again each time the hello table changes, and emits null while row 0 does not exist.
     */
    @Query("SELECT * FROM hello WHERE id = 0")
    fun getLive(): LiveData<HelloEntity>

    /**
     * There is no WHERE clause, so the flag is set on every row in hello.
     */
    @Query("UPDATE hello SET disable = :disable")
    fun setDisable(disable: Boolean)

    /**
     * REPLACE overwrites an update row that has the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUpdate(update: UpdateEntity)

    /**
     * Clears the table, after which getUpdate observers receive null.
     */
    @Query("DELETE FROM updates")
    fun deleteUpdate()

    /**
     * Only row 0 is read; an update stored under another id is not seen.
     */
    @Query("SELECT * FROM updates WHERE id = 0")
    fun getUpdate(): LiveData<UpdateEntity>

    /**
     * REPLACE; getGame reads back only the row with id 0.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGame(game: GameEntity)

    @Query("SELECT * FROM games WHERE id = 0")
    fun getGame(): LiveData<GameEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMessage(message: MessageEntity)

    /**
     * Returns null when no message has been stored.
     */
    @Query("SELECT * FROM messages WHERE id = 0")
    fun getMessage(): MessageEntity?

    @Query("DELETE FROM next_jackpots WHERE lottery_id = :lotteryId")
    fun deleteNextJackpots(lotteryId: Long)

    /**
     * REPLACE on the key (lottery_id, country_id), so a lottery keeps one jackpot per country.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNextJackpot(jackpot: NextJackpotEntity)

    /**
     * Returns at most one row, because lottery and country together form the key.
     */
    @Query("SELECT * FROM next_jackpots WHERE lottery_id = :lotteryId AND country_id = :countryId")
    fun getNextJackpot(lotteryId: Long, countryId: Int): NextJackpotEntity?

    @Query("DELETE FROM tickets WHERE lottery_id = :lotteryId")
    fun deleteTicket(lotteryId: Long)

    /**
     * REPLACE. getTicket returns the first matching row if a lottery has several.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTicket(ticket: TicketEntity)

    @Query("SELECT * FROM tickets WHERE lottery_id = :lotteryId")
    fun getTicket(lotteryId: Long): TicketEntity?
}
