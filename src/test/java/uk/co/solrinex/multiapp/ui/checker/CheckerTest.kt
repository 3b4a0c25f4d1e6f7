package uk.co.solrinex.multiapp.ui.checker

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.solrinex.R
import uk.co.solrinex.host.AppHost
import uk.co.solrinex.host.AppHost.waitUntil
import uk.co.solrinex.multiapp.appDatabase
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.checker.ballselection.BallSelectionGridAdapter
import uk.co.solrinex.multiapp.ui.checker.ballselection.DayFilterAdapter
import uk.co.solrinex.multiapp.ui.checker.main.LotteryCheckerAdapter
import uk.co.solrinex.multiapp.ui.checker.main.ResultCarouselAdapter
import uk.co.solrinex.multiapp.ui.drawDay
import uk.co.solrinex.multiapp.ui.launchSynced
import uk.co.solrinex.multiapp.ui.openFromDrawer
import uk.co.solrinex.multiapp.ui.main.MainActivity

/**
 * The checker run from the app's start against the stub server, whose Powerball draws are, in its
 * data files, Sat 1 Jun 2024 (14 8 32 25 36, Powerball 2) and Wed 29 May 2024 (65 17 69 20 68,
 * Powerball 17), served moved by whole weeks to the last days.
 */
@RunWith(RobolectricTestRunner::class)
class CheckerTest {
    private val zone = TimeZone.getDefault()

    /** A phone in Florida: draws fall on their days there. */
    @Before
    fun floridaTime() = TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))

    @After
    fun restoreTime() = TimeZone.setDefault(zone)

    /** Picks balls of one ball set (a row of the ball selection) by their values. */
    private fun MainActivity.pick(row: Int, vararg values: Int) {
        val balls = findViewById<RecyclerView>(R.id.selectionRecycler).row(row).findViewById<RecyclerView>(R.id.mainBallRecycler)
        values.forEach { tap(balls.row(it - 1)) }
    }

    private fun MainActivity.checkerCards() = findViewById<RecyclerView>(R.id.checkerRecycler)

    private fun MainActivity.ticketRow(card: Int = 0, ticket: Int = 0) =
        checkerCards().row(card).findViewById<RecyclerView>(R.id.userTicketsRecycler).row(ticket)

    /** Asserts what [shown] gives once the tickets' check against the selected draw, which runs off the main thread, has landed. */
    private fun <T> assertChecked(expected: T, shown: () -> T) {
        try { waitUntil(5000) { shown() == expected } } catch (notYet: AssertionError) { }
        assertEquals(expected, shown())
    }

    /** Taps [save] while another connection holds the database for writing, as a sync's write does: the tap returns at once. */
    private fun saveWhileDatabaseBusy(save: View) {
        assertTrue("save is enabled", save.isEnabled)
        val db = appDatabase()
        db.openHelper.writableDatabase.beginTransaction()
        save.performClick()
        db.openHelper.writableDatabase.endTransaction()
        db.close()
    }

    /** Adds a Powerball ticket in the ball selection: the lottery picked in the carousel, 5 + 1 balls, not played on Wednesdays, a name; [beforeSave] looks at the selection. */
    private fun MainActivity.addPowerballTicket(vararg main: Int, powerball: Int, name: String, beforeSave: MainActivity.() -> Unit = {}) {
        tap(findViewById(R.id.addTicket))
        findViewById<RecyclerView>(R.id.lotteriesCarousel).smoothScrollToPosition(1)
        settle()
        assertEquals("Add Powerball ticket", text(findViewById(R.id.title)).single())
        val save = findViewById<View>(R.id.saveTicket)
        pick(0, *main.take(3).toIntArray())
        assertFalse("too few balls", save.isEnabled)
        pick(0, *main.drop(3).toIntArray())
        assertFalse("no Powerball", save.isEnabled)
        pick(1, powerball)
        val days = findViewById<RecyclerView>(R.id.dayFiltersRecyclerView)
        assertEquals("Wednesday draw", text(days.row(1)).single())
        tap(days.row(1).findViewById<Switch>(R.id.daySwitch))
        findViewById<EditText>(R.id.ticketName).setText(name)
        beforeSave()
        saveWhileDatabaseBusy(save)
        // The checker shows once the ticket is stored; its carousel settles on the latest Powerball draw.
        waitUntil { checkerCards()?.findViewHolderForAdapterPosition(0) != null }
        waitUntil { ballsShown(checkerCards().row(0).findViewById(R.id.resultBallRecycler)) == listOf("8", "14", "25", "32", "36", "2", "2") }
    }

    /** The app synced with Florida Lotto and Powerball, on its checker, where "My numbers" was added for Powerball. */
    private fun checkerWithMyNumbers(beforeSave: MainActivity.() -> Unit = {}): MainActivity {
        val main = launchSynced(Lottery.Florida, Lottery.Powerball)
        main.openFromDrawer(R.id.checker)
        settle()
        main.addPowerballTicket(8, 14, 32, 65, 17, powerball = 2, name = "My numbers", beforeSave = beforeSave)
        return main
    }

    /** Rows of the ball selection bound again to other rows, as scrolling does: each shows its own row and reports no change. */
    private fun MainActivity.rowsBoundAgainShowTheirOwnRow() {
        val grid = findViewById<RecyclerView>(R.id.selectionRecycler)
        val rows = grid.adapter as BallSelectionGridAdapter
        val row = rows.onCreateViewHolder(grid, 0)
        rows.onBindViewHolder(row, 0)
        rows.onBindViewHolder(row, 2)
        assertTrue("the Power Play row leaves the ticket saveable", findViewById<View>(R.id.saveTicket).isEnabled)
        rows.onBindViewHolder(row, 1)
        val powerballs = row.itemView.findViewById<RecyclerView>(R.id.mainBallRecycler)
        assertEquals("the Powerball row's grid, spaced once", View.VISIBLE to 1, powerballs.visibility to powerballs.itemDecorationCount)
        val days = findViewById<RecyclerView>(R.id.dayFiltersRecyclerView)
        val dayFilters = days.adapter as DayFilterAdapter
        val day = dayFilters.onCreateViewHolder(days, 0)
        dayFilters.onBindViewHolder(day, 0)
        dayFilters.onBindViewHolder(day, 1)
        assertFalse("Wednesday, not played, is off", day.daySwitch.isChecked)
    }

    @Test
    fun ticketAddedInBallSelectionIsCheckedAgainstEachRecentResult() {
        val main = checkerWithMyNumbers { rowsBoundAgainShowTheirOwnRow() }

        assertEquals(Lottery.Powerball, (main.checkerCards().adapter as LotteryCheckerAdapter).differ.currentList.single().lottery)
        val card = main.checkerCards().row(0)
        // The latest result first: 3 + Powerball wins.
        assertChecked(listOf("8*", "14*", "17", "32*", "65", "2*")) { ballsShown(main.ticketRow()) }
        assertEquals(listOf("My numbers", "8", "14", "17", "32", "65", "2", "\$100*", "Full check"), text(main.ticketRow()))
        tap(card.findViewById(R.id.previousResult))
        assertEquals(listOf("17", "20", "65", "68", "69", "17", "2"), ballsShown(card.findViewById(R.id.resultBallRecycler)))
        // 17 and 65 were drawn, but the ticket is not played on Wednesdays.
        assertChecked(listOf("8", "14", "17", "32", "65", "2")) { ballsShown(main.ticketRow()) }
        assertEquals(listOf("My numbers", "8", "14", "17", "32", "65", "2", "Not played on this draw day", "Full check"), text(main.ticketRow()))

        // A draw's holder bound again to the other draw, as scrolling does: grey unless its draw is the one selected
        val carousel = card.findViewById<RecyclerView>(R.id.resultCarousel)
        val draws = carousel.adapter as ResultCarouselAdapter
        val draw = draws.onCreateViewHolder(carousel, 0)
        draws.onBindViewHolder(draw, 0)
        assertNotNull("Wednesday's draw, not selected, is grey", draw.itemView.findViewById<ImageView>(R.id.calendar).imageTintList)
        draws.onBindViewHolder(draw, 1)
        draws.selectAt(0)
        assertNotNull("Saturday's draw, not selected, is grey", draw.itemView.findViewById<ImageView>(R.id.calendar).imageTintList)
    }

    @Test
    fun ticketEditedAndDeleted() {
        val main = checkerWithMyNumbers()
        // An unnamed ticket, named by its place, that matches neither draw and is not played on Wednesdays
        main.addPowerballTicket(1, 3, 4, 5, 6, powerball = 9, name = "")
        val unnamed = listOf("Powerball ticket 2", "1", "3", "4", "5", "6", "9")
        waitUntil { main.checkerCards().row(0).findViewById<RecyclerView>(R.id.userTicketsRecycler).adapter!!.itemCount == 2 }
        assertChecked(unnamed + "Full check") { text(main.ticketRow(ticket = 1)) }
        tap(main.checkerCards().row(0).findViewById(R.id.previousResult))
        assertChecked(unnamed + listOf("Not played on this draw day", "Full check")) { text(main.ticketRow(ticket = 1)) }

        tap(main.findViewById(R.id.editTickets))
        tap(main.ticketRow().findViewById(R.id.editTicket))
        assertEquals("Editing My numbers", text(main.findViewById(R.id.title)).single())
        // Its balls are picked; one is dropped and another picked in its place.
        main.pick(0, 65, 25)
        main.findViewById<EditText>(R.id.ticketName).setText("Edited")
        saveWhileDatabaseBusy(main.findViewById(R.id.saveTicket))
        waitUntil { main.findViewById<View>(R.id.editTickets) != null }
        settle()
        tap(main.findViewById(R.id.editTickets))
        assertChecked(listOf("8*", "14*", "17", "25*", "32*", "2*")) { ballsShown(main.ticketRow()) }
        assertEquals(listOf("Edited", "8", "14", "17", "25", "32", "2", "\$50,000*", "Full check"), text(main.ticketRow()))

        tap(main.findViewById(R.id.editTickets))
        tap(main.ticketRow().findViewById(R.id.deleteTicket))
        assertChecked("Powerball ticket 1") { text(main.ticketRow()).firstOrNull() }
        tap(main.ticketRow().findViewById(R.id.deleteTicket))
        assertEquals(0, main.checkerCards().adapter!!.itemCount)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.noTickets).visibility)
        val db = appDatabase()
        assertTrue(db.userTicketDao().getTickets().isEmpty())
        db.close()
    }

    /** Each draw of a check, newest first: its date, the prize the ticket won there, and the drawn balls with the matches ticked. */
    private fun MainActivity.drawsChecked(): List<List<String>> {
        val draws = findViewById<RecyclerView>(R.id.drawRecycler)
        return (0 until draws.adapter!!.itemCount).map { draws.row(it) }.map {
            text(it.findViewById(R.id.drawDate)) + text(it.findViewById(R.id.drawPrize)) + ballsShown(it)
        }
    }

    private val saturdayWin get() = listOf(drawDay("2024-06-02T02:59:00Z"), "\$100", "8*", "14*", "25", "32*", "36", "2*", "2")
    private val wednesdayLoss get() = listOf(drawDay("2024-05-30T02:59:00Z"), "17*", "20", "65*", "68", "69", "17", "2")
    private val wednesdayNotPlayed get() = listOf(drawDay("2024-05-30T02:59:00Z"), "Not played on this draw day", "17*", "20", "65*", "68", "69", "17", "2")

    @Test
    fun fullCheckListsEveryStoredDrawAndFiltersWinning() {
        val main = checkerWithMyNumbers()
        tap(main.ticketRow().findViewById(R.id.fullCheck))
        assertEquals(listOf("My numbers"), text(main.findViewById(R.id.ticketName)))
        assertEquals(listOf(saturdayWin, wednesdayNotPlayed), main.drawsChecked())
        tap(main.findViewById(R.id.toggleWinningResults))
        assertEquals(listOf(saturdayWin), main.drawsChecked())
        tap(main.findViewById(R.id.toggleWinningResults))
        assertEquals(2, main.drawsChecked().size)
    }

    @Test
    fun quickCheckShowsMatchesAndPrizesOfUnsavedNumbers() {
        launchSynced(Lottery.Florida, Lottery.Powerball)
        // A ticket's code scanned later opens the app on its check, which offers a quick check.
        val scanned = "http://127.0.0.1:${System.getProperty("stub.port")}/ticket?lottery=646&line=1,2,3,4,5-6"
        val main = AppHost.launch(Intent(Intent.ACTION_VIEW, Uri.parse(scanned)).setClass(AppHost.app, MainActivity::class.java)) as MainActivity
        settle()
        tap(main.findViewById(R.id.quickCheck))
        main.findViewById<RecyclerView>(R.id.lotteriesCarousel).smoothScrollToPosition(1)
        settle()
        main.pick(0, 8, 14, 32, 65, 17)
        main.pick(1, 2)
        tap(main.findViewById(R.id.saveTicket))
        assertEquals(listOf("My Powerball ticket"), text(main.findViewById(R.id.ticketName)))
        assertEquals(listOf(saturdayWin, wednesdayLoss), main.drawsChecked())
        val db = appDatabase()
        assertTrue(db.userTicketDao().getTickets().isEmpty())
        db.close()
    }
}
