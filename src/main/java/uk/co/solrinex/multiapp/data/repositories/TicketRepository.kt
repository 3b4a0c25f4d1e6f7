/*
 * Stores the user's lottery tickets and their balls in the local database, turns stored rows into
 * checker or generated ticket items, and sends a ticket-check request to the web service. Database
 * work runs on the IO dispatcher. Writes that touch both the ticket table and the ball table run
 * in one transaction. Reads load each ticket joined to its balls, then look up its lottery in
 * AppPreferences.selectedLotteries, so the mapping depends on that preference already being
 * filled. Draw days are stored as a Gson JSON string and parsed back when read.
 */
package uk.co.solrinex.multiapp.data.repositories

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.Callable
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uk.co.solrinex.multiapp.data.local.db.AppDatabase
import uk.co.solrinex.multiapp.data.local.db.entities.UserTicketBallEntity
import uk.co.solrinex.multiapp.data.local.db.entities.UserTicketEntity
import uk.co.solrinex.multiapp.data.local.db.views.UserTicketWithBalls
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.UserTicketItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.data.remote.response.DrawResponseList
import uk.co.solrinex.multiapp.data.remote.services.WebService
import uk.co.solrinex.multiapp.util.EncryptionHelper

@Singleton
class TicketRepository @Inject constructor(
    private val db: AppDatabase,
    private val webService: WebService,
    private val encryptionHelper: EncryptionHelper
) {

    /**
     * Keeps the latest checker ticket and replays it to each new subscriber; nothing in this class
     * emits to it.
     */
    val quickCheckTicket: BehaviorSubject<UserTicketItem.Checker> = BehaviorSubject.create()

    suspend fun addTicket(lotteryId: Long, name: String?, balls: List<BallItem.IBallItem>, generated: Boolean, days: List<Int>) = withContext(Dispatchers.IO) {
        // The Callable form makes the new ticket row id the result of addTicket. The ticket is
        // inserted first because every ball row needs that id. ogName starts equal to name.
        db.runInTransaction ( Callable {
            val ticketId = db.userTicketDao().insert(UserTicketEntity(lotteryId = lotteryId, name = name, ogName = name, savedToChecker = false, generated = generated, days = Gson().toJson(days)))
            db.userTicketBallDao().insertAll(balls.map { UserTicketBallEntity(ticketId = ticketId, value = it.value, ballId = it.ballId) })
            return@Callable ticketId
        })
    }

    suspend fun updateTicket(ticketId: Long, name: String?, balls: List<BallItem.IBallItem>, days: List<Int>) = withContext(Dispatchers.IO) {
        db.runInTransaction {
            // Balls are replaced, not diffed: all ball rows for the ticket are deleted and the new
            // list is inserted. The transaction rolls back on failure, so the ticket is never left
            // without balls.
            db.userTicketDao().update(name = name, id = ticketId, days = Gson().toJson(days))
            db.userTicketBallDao().delete(ticketId = ticketId)
            db.userTicketBallDao().insertAll(balls.map { UserTicketBallEntity(ticketId = ticketId, value = it.value, ballId = it.ballId) })
        }
    }

    suspend fun saveGeneratedTicket(ticketId: Long, name: String) = withContext(Dispatchers.IO) {
        db.userTicketDao().saveGeneratedTicket(id = ticketId, name = name)
    }

    suspend fun revertSavedGeneratedTicket(ticketId: Long)  = withContext(Dispatchers.IO) {
        db.userTicketDao().revertSavedGeneratedTicket(id = ticketId)
    }

    suspend fun delete(ticketId: Long) = withContext(Dispatchers.IO) {
        db.userTicketDao().deleteById(ticketId = ticketId)
    }

    /**
     * Removes a ticket from the checker: a generated one goes back to the generator's history only,
     * any other is deleted.
     */
    suspend fun deleteUserTicket(isGenerated: Boolean, ticketId: Long) {
        if (isGenerated) revertSavedGeneratedTicket(ticketId) else delete(ticketId)
    }

    suspend fun deleteAll() = withContext(Dispatchers.IO) {
        db.userTicketDao().deleteAll()
    }

    private fun addToDb(ball: BallItem.IBallItem, ticketId: Long) {
        db.userTicketBallDao().insert(UserTicketBallEntity(ticketId = ticketId, value = ball.value, ballId = ball.ballId))
    }

    suspend fun getCheckerTickets(): ArrayList<UserTicketItem.Checker> = withContext(Dispatchers.IO) {
        // mapNotNull drops tickets whose lottery is not selected. For example, three stored
        // tickets with one of them for a deselected lottery give a list of two.
        return@withContext ArrayList(db.userTicketDao().getTickets().mapNotNull { mapToCheckerTicket(it) })
    }

    suspend fun getCheckerTicket(ticketId: Long): UserTicketItem.Checker? = withContext(Dispatchers.IO) {
        // Returns null both when no row has this id and when the row's lottery is not selected.
        return@withContext db.userTicketDao().getTicket(ticketId)?.let { mapToCheckerTicket(it) }
    }

    suspend fun getLast(lotteryId: Long): UserTicketItem.Generated? = withContext(Dispatchers.IO) {
        return@withContext db.userTicketDao().getLastGenerated(lotteryId)?.let { mapToGeneratedTicket(it) }
    }

    suspend fun getGeneratedTickets(lotteryId: Long): List<UserTicketItem.Generated> = withContext(Dispatchers.IO) {
        return@withContext db.userTicketDao().getGeneratedTickets(lotteryId = lotteryId).map { mapToGeneratedTicket(it) }
    }

    suspend fun deleteGeneratedTickets(lotteryId: Long) = withContext(Dispatchers.IO) {
        db.userTicketDao().deleteGeneratedTickets(lotteryId = lotteryId)
    }

    /**
     * Here single throws if the ticket's lottery is missing from the selected lotteries or matches
     * more than once, whereas checker mapping returns null in that case. Null name and ogName
     * become empty strings.
     */
    private fun mapToGeneratedTicket(ticket: UserTicketWithBalls): UserTicketItem.Generated {
        return UserTicketItem.Generated(
            savedToChecker = ticket.userTicket.savedToChecker,
            originalName = ticket.userTicket.ogName ?: "",
            id = ticket.userTicket.id,
            name = ticket.userTicket.name ?: "",
            balls = mapToGeneratedBalls(ticket.balls, AppPreferences.selectedLotteries.single { it.id == ticket.userTicket.lotteryId })
        )
    }

    private fun mapToCheckerTicket(ticket: UserTicketWithBalls): UserTicketItem.Checker? {
        // The anonymous TypeToken subclass keeps the List<Int> element type, which erasure would
        // otherwise lose. For example, the stored text [1,4] reads back as the list 1, 4.
        val days: List<Int> = Gson().fromJson(ticket.userTicket.days, object : TypeToken<List<Int>>() {}.type)
        Log.e("LOADTICKET", ticket.userTicket.lotteryId.toString())
        // singleOrNull yields null for no match and also for more than one match, and either way
        // the ticket is skipped.
        val lottery = AppPreferences.selectedLotteries.singleOrNull { it.id == ticket.userTicket.lotteryId }

        if (lottery == null) {
            return null
        }

        // Result-dependent fields start blank: the prize and raffle name are empty, the raffle
        // wins are zero, and the editing and excluded flags are false.
        return UserTicketItem.Checker(
            id = ticket.userTicket.id,
            name = ticket.userTicket.name,
            balls = mapToMatchBalls(ticket.balls, lottery),
            prize = "",
            isEditing = false,
            lotteryId = ticket.userTicket.lotteryId,
            generated = ticket.userTicket.generated,
            days = days,
            excluded = false,
            raffleName = "",
            raffleWins = 0,
            0
        )
    }

    private fun mapToMatchBalls(balls: List<UserTicketBallEntity>, lottery: Lottery): ArrayList<BallItem.Match> {
        // The cast to ArrayList relies on the Kotlin standard library's toMutableList returning an
        // ArrayList.
        return balls.map { BallItem.Match(
            showPlusInsteadOfMark = false,
            isNoResultsPlaceholder = false,
            value = it.value,
            ballId = it.ballId,
            lottery = lottery) }.toMutableList() as ArrayList<BallItem.Match>
    }

    private fun mapToGeneratedBalls(balls: List<UserTicketBallEntity>, lottery: Lottery): ArrayList<BallItem.Generated> {
        // Every ball restored here is marked generated, whatever the ticket's own generated flag
        // is.
        return balls.map { BallItem.Generated(generated = true, value = it.value, ballId = it.ballId, lottery = lottery) }.toMutableList() as ArrayList<BallItem.Generated>
    }

    /**
     * The X_locale header joins language and country code with a dash, so "en" and "GB" give
     * "en-GB". The key comes from encryptionHelper, and the returned Single is left to the caller
     * to subscribe.
     */
    fun checkTicket(userAgent: String, url: String): Single<DrawResponseList> = webService.checkTicket(key = encryptionHelper.getKey(),
        X_locale = AppPreferences.selectedLanguage + "-" + AppPreferences.selectedCountry.code, url = url, User_Agent = userAgent)
}
