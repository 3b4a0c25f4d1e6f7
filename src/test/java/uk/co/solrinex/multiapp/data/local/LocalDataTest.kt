/*
 * Checks the Room layer against a real app database: one test drives TicketRepository through a
 * whole ticket lifecycle, the other inserts rows directly and checks what each DAO query selects.
 * Both reach the database through the app's dependency graph or appDatabase(), so they see the
 * same file the app uses.
 */
package uk.co.solrinex.multiapp.data.local

import java.util.Calendar.MONDAY
import java.util.Calendar.SATURDAY
import java.util.Calendar.WEDNESDAY
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.solrinex.host.AppHost.app
import uk.co.solrinex.multiapp.appDatabase
import uk.co.solrinex.multiapp.data.local.db.entities.LotteryEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultBallEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultEntity
import uk.co.solrinex.multiapp.data.local.db.entities.UserTicketEntity
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.UserTicketItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.checker.main.CheckerFragment

/** The app's Room database: tickets through TicketRepository, and the committed DAO queries. */
@RunWith(RobolectricTestRunner::class)
class LocalDataTest {

    @Test
    fun aTicketIsSavedReadBackEditedSavedToTheCheckerAndDeleted() = runBlocking {
        AppPreferences.selectedLotteries = listOf(Lottery.Powerball)
        // The repository comes from the checker fragment's injected view model, so it is wired
        // exactly as in the app.
        val tickets = CheckerFragment().also { app.appComponent.inject(it) }.vm.ticketRepository
        fun balls(vararg values: Pair<String, Int>) = values.map { (value, set) -> BallItem.UserTicket(value, set, Lottery.Powerball) }
        // Sorting by ball set, then by numeric value, makes the comparison independent of storage
        // order: "7" in set 3 lands after "60" in set 1.
        fun ballsOf(ticket: UserTicketItem.Checker) =
            ticket.balls.map { it.value to it.ballId }.sortedWith(compareBy<Pair<String, Int>>({ it.second }, { it.first.toInt() }))

        // false marks an entered, not generated, ticket.
        val id = tickets.addTicket(Lottery.Powerball.id, "Mine", balls("5" to 1, "12" to 1, "33" to 1, "41" to 1, "60" to 1, "7" to 3), false, listOf(MONDAY, SATURDAY))
        val saved = tickets.getCheckerTicket(id)!!
        assertEquals("Mine", saved.name)
        assertEquals(listOf("5" to 1, "12" to 1, "33" to 1, "41" to 1, "60" to 1, "7" to 3), ballsOf(saved))
        assertEquals(listOf(MONDAY, SATURDAY), saved.days)

        // The update replaces all six balls and the days, so none of the old values may remain.
        tickets.updateTicket(id, "Edited", balls("1" to 1, "2" to 1, "3" to 1, "4" to 1, "69" to 1, "26" to 3), listOf(WEDNESDAY))
        val edited = tickets.getCheckerTicket(id)!!
        assertEquals("Edited" to listOf(WEDNESDAY), edited.name to edited.days)
        assertEquals(listOf("1" to 1, "2" to 1, "3" to 1, "4" to 1, "69" to 1, "26" to 3), ballsOf(edited))

        // a generated ticket shows in the checker once saved to it, and goes back to the history only
        val generated = tickets.addTicket(Lottery.Powerball.id, "Generated", balls("8" to 1, "9" to 3), true, listOf(MONDAY))
        assertEquals(listOf(id), tickets.getCheckerTickets().map { it.id })
        tickets.saveGeneratedTicket(generated, "Lucky")
        assertEquals(listOf(id to "Edited", generated to "Lucky"), tickets.getCheckerTickets().map { it.id to it.name })
        // With true the generated ticket only leaves the checker; its history row stays, now with
        // savedToChecker false.
        tickets.deleteUserTicket(true, generated)
        assertEquals(listOf(id), tickets.getCheckerTickets().map { it.id })
        assertFalse(tickets.getGeneratedTickets(Lottery.Powerball.id).single().savedToChecker)

        tickets.deleteUserTicket(false, id)
        assertNull(tickets.getCheckerTicket(id))
        val db = appDatabase()
        // The raw count shows that deleting a ticket also removes its rows in user_ticket_balls.
        db.query("SELECT COUNT(*) FROM user_ticket_balls WHERE ticket_id = ?", arrayOf(id)).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        db.close()
    }

    @Test
    fun theCommittedQueriesReturnTheRightRows() {
        val db = appDatabase()
        val results = db.resultDao()
        // day is whole days since the epoch, e.g. day 103 becomes Date(8_899_200_000); null leaves
        // the draw undated.
        fun result(lotteryId: Long, id: Long, day: Long?, draw: Int, active: Boolean = true) =
            results.insert(ResultEntity(lotteryId, id, active, day?.let { Date(it * 86_400_000) }, 1, draw, null, null, null))
        result(10, 1, 100, 1)
        result(10, 2, 103, 2)
        result(10, 3, 103, 3)
        result(10, 4, null, 4)
        result(10, 5, 110, 5, active = false)
        result(646, 6, 120, 1)
        result(646, 7, null, 2, active = false)
        db.resultDetailDao().insertBalls(listOf(ResultBallEntity(3, 1, "17", 1), ResultBallEntity(3, 1, "4", 2), ResultBallEntity(2, 1, "9", 1)))

        // the latest active draw with a date, the later draw number on the same day; its balls only
        val latest = results.getLatestResult(10)!!
        // Results 2 and 3 share day 103, and 3 wins on its higher draw number; 4 has no date and 5
        // is inactive.
        assertEquals(3L, latest.result.resultId)
        // Result 2's ball "9" must not appear.
        assertEquals(listOf("17", "4"), latest.balls!!.sortedBy { it.drawn }.map { it.value })
        // History keeps the inactive result 5 and drops the undated 4, newest day first, so 5 (day
        // 110) precedes 3 and 2 (day 103).
        assertEquals(listOf(5L, 3L, 2L, 1L), results.getDrawHistory(10).map { it.result.resultId })
        // Only result 4 is active and undated; 7 is undated too but inactive.
        assertEquals(listOf(4L), results.getIncompleteResults().blockingGet())
        // the checker's draws: the dated ones of the last 180 days
        result(646, 8, System.currentTimeMillis() / 86_400_000 - 10, 3)
        assertEquals(listOf(8L), results.getDrawHistory(listOf(10L, 646L)).map { it.result.resultId })

        // the checker's tickets: every entered one, and the generated ones saved to it
        val tickets = db.userTicketDao()
        for ((name, generated, saved) in listOf(Triple("entered", false, false), Triple("entered and saved", false, true),
                Triple("generated", true, false), Triple("generated and saved", true, true))) {
            // Field order follows the destructuring: the fourth argument is the saved flag, the
            // fifth the generated flag.
            tickets.insert(UserTicketEntity(10, name, name, saved, generated, "[]"))
        }
        assertEquals(setOf("entered", "entered and saved", "generated and saved"), tickets.getTickets().map { it.userTicket.name }.toSet())

        val lotteries = db.lotteryDao()
        listOf(LotteryEntity(10, 1, true, 0, null, 0, true), LotteryEntity(646, 0, true, 0, null, 0, true),
            LotteryEntity(102, 2, true, 0, null, 0, false), LotteryEntity(771, -1, false, 0, null, 0, true)).forEach { lotteries.insert(it) }
        // 646 (order 0) comes before 10 (order 1); 102 and 771 are left out.
        assertEquals(listOf(646L, 10L), lotteries.getAll().map { it.id })
        // After this, 646 reads back as deselected with order -1, and 771 joins the list once its
        // order moves from -1 to 2.
        lotteries.deselectOtherLotteries(listOf(10))
        lotteries.updateOrder(771, 2)
        assertEquals(listOf(10L, 771L), lotteries.getAll().map { it.id })
        assertEquals(false to -1, lotteries.getById(646)!!.let { it.selected to it.order })
        db.close()
    }
}
