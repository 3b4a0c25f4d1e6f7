/*
 * Drives the draw history and draw detail screens, opened from Home, against synced stub data. A
 * helper waits for a lottery's latest-result row on Home and presses one of its buttons. Each test
 * then reads the screen as an ordered list of texts and compares slices of it, found by offset
 * from a known item, with the expected dates, balls, prizes and information. The last test leaves
 * the app out and binds a prize adapter by hand, to check that a reused row drops the previous
 * item's content.
 */
package uk.co.solrinex.multiapp.ui.draw

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uk.co.solrinex.R
import uk.co.solrinex.host.AppHost
import uk.co.solrinex.host.AppHost.waitUntil
import uk.co.solrinex.multiapp.data.model.items.PrizeItem
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.adPage
import uk.co.solrinex.multiapp.ui.currentScreen
import uk.co.solrinex.multiapp.ui.draw.detail.DrawDetailFragment
import uk.co.solrinex.multiapp.ui.draw.detail.PrizeAdapter
import uk.co.solrinex.multiapp.ui.draw.history.DrawHistoryFragment
import uk.co.solrinex.multiapp.ui.drawDay
import uk.co.solrinex.multiapp.ui.home.HomeFragment
import uk.co.solrinex.multiapp.ui.home.viewholders.LatestResultViewHolderProvider
import uk.co.solrinex.multiapp.ui.launchSynced
import uk.co.solrinex.multiapp.ui.listText
import uk.co.solrinex.multiapp.ui.loadedPages
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.ui.row

/** A lottery's draw history and a draw's detail, opened from Home. */
@RunWith(RobolectricTestRunner::class)
class DrawTest {

    /**
     * getLocationInWindow fills the two-slot array with x then y, and only x is kept.
     */
    private fun windowX(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[0]

    /** Presses [button] on [lottery]'s latest result on Home, once Home shows it. */
    private fun MainActivity.openFromHome(lottery: Lottery, button: Int) {
        // Set from inside the wait condition, so the row found on the last successful check is the
        // one that gets pressed.
        var holder: LatestResultViewHolderProvider? = null
        waitUntil {
            // Returning false keeps the wait polling while the current screen is not Home, or its
            // view or list is not there yet.
            val list = (currentScreen() as? HomeFragment)?.view?.findViewById<RecyclerView>(R.id.homeRecycler) ?: return@waitUntil false
            listText(list)
            // Only the rows attached to the list now are looked at, and the first one is taken
            // whose result is for the lottery and has a non-empty date.
            holder = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
                .filterIsInstance<LatestResultViewHolderProvider>()
                .firstOrNull { it.resultModel?.lottery == lottery && it.resultModel?.resultDate != "" }
            holder != null
        }
        // The non-null assertion holds because the wait above ends only once holder has been set.
        holder!!.containerView.findViewById<View>(button).performClick()
        waitUntil { true }
    }

    @Test
    fun historyListsThePastDrawsNewestFirstAndOpensOne() {
        val main = launchSynced(Lottery.Florida, Lottery.MegaMillions)
        main.openFromHome(Lottery.MegaMillions, R.id.drawHistory)
        val list = (main.currentScreen() as DrawHistoryFragment).requireView().findViewById<RecyclerView>(R.id.historyRecycler)
        // The stub data holds two past draws for this lottery, so the list is awaited until it has
        // exactly that many items.
        waitUntil { list.adapter!!.itemCount == 2 }
        AppHost.show("Draw history", main)
        val text = listText(list)
        // The text runs draw by draw, newest first: the draw date, then that draw's seven numbers.
        assertEquals(listOf(drawDay("2024-06-01T03:00:00Z"), "4", "17", "20", "22", "60", "21", "3",
            drawDay("2024-05-29T03:00:00Z"), "4", "25", "34", "36", "61", "23", "10"), text)

        // The second attached child is the older draw, so the detail that opens must show that
        // draw's date.
        list.getChildAt(1).performClick()
        waitUntil { main.currentScreen() is DrawDetailFragment }
        val detail = main.currentScreen().requireView()
        waitUntil { AppHost.screenText(detail).contains(drawDay("2024-05-29T03:00:00Z")) }
    }

    @Test
    fun detailShowsBallsInBothOrdersJackpotPrizeTableAndInformation() {
        val main = launchSynced(Lottery.Florida, Lottery.MegaMillions)
        main.openFromHome(Lottery.MegaMillions, R.id.drawDetail)
        val detail = main.currentScreen().requireView()
        waitUntil { AppHost.screenText(detail).contains(drawDay("2024-06-01T03:00:00Z")) }
        AppHost.show("Draw detail", main)
        var text = AppHost.screenText(detail)
        // The balls start just after the draw number, shown as 2,039. The same offset is reused
        // after sorting, so the text before the balls must not change with the order.
        val balls = text.indexOf("2,039") + 1
        assertEquals(listOf("4", "17", "20", "22", "60", "21", "3", "Show in drawn order"), text.subList(balls, balls + 8))
        // The toggle changes the ball order and also its own label. This is why the label is part
        // of each eight-item slice.
        detail.findViewById<View>(R.id.sortBallsClicker).performClick()
        waitUntil { true }
        assertEquals(listOf("22", "17", "4", "20", "60", "21", "3", "Show in ascending order"),
            AppHost.screenText(detail).subList(balls, balls + 8))
        // text was read before the sort press, so this check and the ones below use that earlier
        // snapshot.
        assertEquals("\$370,000,000", text[text.indexOf("Jackpot") + 1])
        // prizes of the selected country (Florida), beside the total winners
        assertTrue(text.containsAll(listOf("Winners (Florida)", "Total winners", "4 + Mega Ball", "\$10,000", "Mega Ball", "\$2")))
        assertFalse(text.contains("\$587,684.06"))
        // the row's total winners are the server's country-wide count: 1 winner of $10,000 in Florida, 351 in all
        val row = detail.findViewById<RecyclerView>(R.id.recycler).row("\$10,000")
        assertEquals(listOf("1", "351", true), listOf(row.findViewById<TextView>(R.id.winners).text.toString(),
            row.findViewById<TextView>(R.id.totalWinnersDetail).text.toString(), row.findViewById<View>(R.id.totalwinners_view).isShown))
        // The ten items after the heading alternate between a label and its value.
        val information = text.indexOf("Additional information") + 1
        assertEquals(listOf("Draw number", "2,039", "Draw format", "Ball set 2", "Machine", "Machine B", "Sales",
            "\$2,161,078.53", "Winning tickets", "6,739"), text.subList(information, information + 10))
        assertEquals(listOf(adPage("b1")), loadedPages(detail))

        // Going back leads to Home, where the Florida result's detail is opened the same way.
        main.onBackPressed()
        main.openFromHome(Lottery.Florida, R.id.drawDetail)
        val lotto = main.currentScreen().requireView()
        waitUntil { AppHost.screenText(lotto).contains(drawDay("2024-06-02T03:15:00Z")) }
        AppHost.show("Draw detail, Florida Lotto", main)
        text = AppHost.screenText(lotto)
        // no prizes for Florida: the default country's are listed, without a Florida winners column
        assertTrue(text.containsAll(listOf("\$2,750,000", "Match 5 + XTRA", "\$9,000")))
        assertFalse(text.contains("Winners (Florida)"))
        // the prize table (at most 4 columns) is laid out as wide as the screen
        val width = main.resources.displayMetrics.widthPixels
        assertEquals(listOf(width, width), listOf(lotto.findViewById<View>(R.id.prizeHeader),
            lotto.findViewById<RecyclerView>(R.id.recycler).getChildAt(0)).map { it.width })
        // and each row's winners sit under the Winners heading, inside the screen
        val winners = lotto.findViewById<RecyclerView>(R.id.recycler).getChildAt(0).findViewById<View>(R.id.winners_view)
        // The row's winners cell must start at the same x as the header's Winners label, and must
        // end within the screen width.
        assertEquals(listOf(windowX(lotto.findViewById<View>(R.id.prizeHeader).findViewById(R.id.winners)), true),
            listOf(windowX(winners), windowX(winners) + winners.width <= width))
    }

    @Test
    fun aRecycledPrizeRowShowsItsOwnPrizeAlone() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The rollover prize is bound first, so its rollover text is already in the row when the
        // ordinary prize reuses the row.
        val rollover = PrizeItem("Match 6", 1, false, "\$", 0.0, 2750000.0, 0.0, 1, rollover = true, rolldown = false, totalWinners = 0.0)
        // prize 51 with no prize fund known
        val ordinary = PrizeItem("Match 5", 2, false, "\$", 3.0, 5000.0, null, 51, rollover = false, rolldown = false, totalWinners = 40.0)
        val adapter = PrizeAdapter(arrayListOf(rollover, ordinary), Lottery.MegaMillions, TextView(activity), false)
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        assertTrue(AppHost.screenText(holder.itemView).contains("Rollover"))
        // After rebinding, the row must show only the ordinary prize's name, prize amount, winners
        // and total winners, with no rollover text left.
        adapter.onBindViewHolder(holder, 1)
        assertEquals(listOf("Match 5", "\$5,000", "3", "40"), AppHost.screenText(holder.itemView))
    }
}
