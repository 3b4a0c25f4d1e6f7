/*
 * Tests the number generator from launch against the stub server, plus two of its adapters in
 * isolation. The screen tests open the generator on the second carousel lottery and generate
 * tickets. They save tickets through an alert dialog, with or without a name, then check both the
 * screen and the stored generated tickets. The history test lists generations newest first, saves
 * one from a row, and clears all after a first cancel. The adapter tests check when the spinning
 * stream ends and how a reused history row rebinds. Each database read opens and closes its own
 * handle.
 */
package uk.co.solrinex.multiapp.ui.numbergenerator

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import uk.co.solrinex.R
import uk.co.solrinex.host.AppHost.app
import uk.co.solrinex.multiapp.appDatabase
import uk.co.solrinex.multiapp.data.local.db.views.BallWithLottery
import uk.co.solrinex.multiapp.data.local.db.views.UserTicketWithBalls
import uk.co.solrinex.multiapp.data.model.items.BallItem
import uk.co.solrinex.multiapp.data.model.items.UserTicketItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.checker.row
import uk.co.solrinex.multiapp.ui.checker.settle
import uk.co.solrinex.multiapp.ui.checker.tap
import uk.co.solrinex.multiapp.ui.checker.text
import uk.co.solrinex.multiapp.ui.launchSynced
import uk.co.solrinex.multiapp.ui.listText
import uk.co.solrinex.multiapp.ui.openFromDrawer
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.ui.numbergenerator.history.NumberGeneratorHistoryAdapter
import uk.co.solrinex.multiapp.ui.numbergenerator.history.NumberGeneratorHistoryFragment

/** The number generator and its history, run from the app's start against the stub server. */
@RunWith(RobolectricTestRunner::class)
class NumberGeneratorTest {

    /** Opens the generator on Powerball, picked in the carousel. */
    private fun startOnPowerball(): MainActivity {
        // Choosing two lotteries gives the carousel a second position. The title check confirms
        // that position 1 is the one wanted.
        val main = launchSynced(Lottery.Florida, Lottery.Powerball)
        main.openFromDrawer(R.id.numberGenerator)
        settle()
        main.findViewById<RecyclerView>(R.id.lotteriesCarousel).smoothScrollToPosition(1)
        settle()
        assertEquals("Powerball number generator", text(main.findViewById(R.id.title)).single())
        return main
    }

    /** Taps Generate and returns the numbers shown once the balls stop spinning. */
    private fun MainActivity.generate(): List<String> {
        val generate = findViewById<View>(R.id.generate)
        tap(generate)
        // Generate stays disabled until the spin ends. The wait for it is repeated ten times so a
        // long spin finishes before the balls are read.
        repeat(10) { settle { generate.isEnabled } }
        return text(findViewById(R.id.ballRecycler))
    }

    /** Answers the dialog shown last with OK, after typing [name] when one is given. */
    private fun confirm(name: String? = null, button: Int = DialogInterface.BUTTON_POSITIVE) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Searches the dialog's view tree depth first and returns the first EditText, or null when
        // there is none.
        fun field(v: View): EditText? = v as? EditText
            ?: (v as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { field(group.getChildAt(it)) } }
        // The name is typed only when one is given. The !! throws if the dialog has no text field.
        name?.let { field(dialog.window!!.decorView)!!.setText(it) }
        tap(dialog.getButton(button))
    }

    private fun generated(): List<UserTicketWithBalls> {
        // A fresh handle per call, closed once the tickets are read.
        val db = appDatabase()
        return db.userTicketDao().getGeneratedTickets(Lottery.Powerball.id).also { db.close() }
    }

    @Test
    fun generateFillsEachBallSetInItsRangeAndSaveAddsItToTheChecker() {
        val main = startOnPowerball()
        val shown = main.generate()
        val stored = generated().single()
        // The ball texts on screen match the stored values, in the same order.
        assertEquals(shown, stored.balls.map { it.value })
        // 5 numbers of 1-69, a Powerball of 1-26 and the Power Play multiplier, no repeats in a set.
        val sets = stored.balls.groupBy({ it.ballId }, { it.value.toInt() })
        assertEquals(mapOf(1 to 5, 3 to 1, 184 to 1), sets.mapValues { it.value.size })
        // The five main numbers are all in range and distinct: five values give a set of size 5.
        assertTrue(sets.getValue(1).all { it in 1..69 } && sets.getValue(1).toSet().size == 5)
        assertTrue(sets.getValue(3).single() in 1..26)
        // Generating stores the ticket, but only saving adds it to the checker.
        assertFalse(stored.userTicket.savedToChecker)

        tap(main.findViewById(R.id.save))
        confirm("Lucky")
        main.generate()
        tap(main.findViewById(R.id.save))
        confirm()
        // The query lists the later ticket first, hence the order of the two names.
        val (second, first) = generated()
        assertEquals(listOf("Lucky", true), listOf(first.userTicket.name, first.userTicket.savedToChecker))
        // An empty name keeps the default: when it was generated.
        assertEquals(listOf(second.userTicket.ogName, true), listOf(second.userTicket.name, second.userTicket.savedToChecker))

        main.openFromDrawer(R.id.checker)
        settle()
        val tickets = main.findViewById<RecyclerView>(R.id.checkerRecycler).row(0).findViewById<RecyclerView>(R.id.userTicketsRecycler)
        // The checker's first lottery row lists both saved tickets, the named one first.
        assertEquals(listOf("Lucky", second.userTicket.ogName), (0..1).map { text(tickets.row(it)).first() })
    }

    @Test
    fun historyListsGenerationsNewestFirstSavesOneAndClearsAll() {
        val main = startOnPowerball()
        val older = main.generate()
        val newer = main.generate()
        tap(main.findViewById(R.id.viewHistory))
        val list = main.findViewById<RecyclerView>(R.id.generatedTicketsRecycler)
        // Row 0 holds the newer generation, so each history row is compared against the reversed
        // generation order.
        assertEquals(listOf(newer, older), (0..1).map { text(list.row(it).findViewById(R.id.ballRecycler)) })

        // Row 1 is the older generation.
        tap(list.row(1).findViewById(R.id.save))
        confirm("From history")
        // The older ticket is the second in the query's order.
        val (_, saved) = generated()
        assertEquals(listOf("From history", true), listOf(saved.userTicket.name, saved.userTicket.savedToChecker))
        // Once saved, a row's save button stays disabled.
        assertFalse(list.row(1).findViewById<View>(R.id.save).isEnabled)

        tap(main.findViewById(R.id.clearAll))
        // The negative button cancels, so both tickets are still stored afterwards.
        confirm(button = DialogInterface.BUTTON_NEGATIVE)
        assertEquals(2, generated().size)
        tap(main.findViewById(R.id.clearAll))
        confirm()
        assertTrue(generated().isEmpty())
        // The emptied history closes, back to the generator.
        assertTrue(main.findViewById<View>(R.id.generate).isShown)
    }

    @Test
    fun theSpinEndsWhenABallSetRunsOutBeforeEveryBallHasANumber() {
        val adapter = NumberGeneratorAdapter()
        // Two placeholder balls of one set. listText is called only to bind them on a laid-out
        // RecyclerView.
        adapter.differ.submitList(List(2) { BallItem.Generated(false, "0", 1, Lottery.CashPop) })
        listText(RecyclerView(app).apply { layoutManager = LinearLayoutManager(app); this.adapter = adapter })
        // Records every value that spinning emits from here on.
        val spinning = adapter.spinning.test()
        // Two numbers asked of a set of one: the second ball gets none.
        adapter.generate(listOf(BallWithLottery(1, "Numbers", 2, 1, Lottery.CashPop.id, 1, Date())))
        // Advances the paused looper ten seconds, so every scheduled spin step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // The stream must turn on once and then off, even though one ball never got a number.
        assertEquals(listOf(true, false), spinning.values())
    }

    @Test
    fun aHistoryRowBoundAgainToAnUnsavedTicketOffersItsSave() {
        // Two generated tickets, the first already saved and the second not.
        val tickets = listOf(true, false).map { UserTicketItem.Generated(0, "", emptyList(), it, "") }
        val adapter = NumberGeneratorHistoryAdapter(tickets, object : NumberGeneratorHistoryFragment.OnSaveClick {
            override fun onClick(item: UserTicketItem.Generated) {}
        })
        val row = adapter.onCreateViewHolder(FrameLayout(app), 0)
        // Binding the saved ticket first disables save. Binding the same holder to the unsaved
        // ticket must enable it again.
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 1)
        assertTrue("the unsaved ticket can be saved", row.itemView.findViewById<View>(R.id.save).isEnabled)
    }
}
