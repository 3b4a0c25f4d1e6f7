/*
 * Tests what happens when a scanned ticket's URL is handed to the app. Each test first syncs the
 * app, then relaunches MainActivity from a VIEW intent pointing at the stub server. It waits for
 * the ticket scanner result screen to finish processing. A known ticket must list each draw with
 * its lines, outcomes and matched balls, then load its ad page. An unknown lottery must show the
 * error card, whose Quick Check opens ball selection.
 */
package uk.co.solrinex.multiapp.ui.scanner

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.time.Instant
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.solrinex.R
import uk.co.solrinex.host.AppHost
import uk.co.solrinex.host.AppHost.waitUntil
import uk.co.solrinex.multiapp.data.model.lottery.Lottery
import uk.co.solrinex.multiapp.ui.adPage
import uk.co.solrinex.multiapp.ui.checker.ballselection.BallSelectionFragment
import uk.co.solrinex.multiapp.ui.common.widgets.Ball
import uk.co.solrinex.multiapp.ui.currentScreen
import uk.co.solrinex.multiapp.ui.drawDay
import uk.co.solrinex.multiapp.ui.launchSynced
import uk.co.solrinex.multiapp.ui.listText
import uk.co.solrinex.multiapp.ui.loadedPages
import uk.co.solrinex.multiapp.ui.main.MainActivity
import uk.co.solrinex.multiapp.ui.scanner.result.TicketScannerResultFragment

/** A scanned ticket's URL handed to the app: checked on the server and its outcome listed. */
@RunWith(RobolectricTestRunner::class)
class TicketScannerResultTest {

    /** The app opened, as a phone's camera opens it, with a scanned ticket's [query]. */
    private fun scan(query: String): MainActivity {
        // The first launch syncs the app's data. The ticket is then opened by a second launch.
        launchSynced(Lottery.Florida)
        // Builds the URL on the stub server's port and appends the query unchanged.
        val url = "http://127.0.0.1:${AppHost.server.port()}/ticket?$query"
        // setClass sends the VIEW intent straight to MainActivity.
        val main = AppHost.launch(Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(AppHost.app, MainActivity::class.java)) as MainActivity
        waitUntil { main.currentScreen() is TicketScannerResultFragment }
        // Processing is done once its indicator is no longer visible.
        waitUntil { main.currentScreen().requireView().findViewById<View>(R.id.processing).visibility != View.VISIBLE }
        return main
    }

    /**
     * Collects the values of checked Ball views, depth first in layout order, so the result
     * follows the list from top to bottom.
     */
    private fun checkedBalls(root: View): List<String> = when (root) {
        is Ball -> if (root.isChecked) listOf(root.value) else emptyList()
        is ViewGroup -> (0 until root.childCount).flatMap { checkedBalls(root.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun scannedTicketListsItsDrawsLinesAndMatchedBalls() {
        // two lines for the two draws from the day of the data's 29 May draw (New York): line A with the XTRA flag
        val day = Instant.parse(AppHost.server.shifted("2024-05-30T03:15:00Z")).atZone(ZoneId.of("America/New_York")).toLocalDate()
        val main = scan("lottery=10&draws=2&date=$day&line=4,6,16,28,36,37-1&line=1,2,3,10,21,26")
        val screen = main.currentScreen().requireView()
        AppHost.show("Ticket scanner result", main)
        val list = screen.findViewById<RecyclerView>(R.id.recycler)
        val lineA = listOf("Line A", "4", "6", "16", "28", "36", "37")
        val lineB = listOf("Line B", "1", "2", "3", "10", "21", "26")
        // For each draw: its number and day, then each line's label, its six balls and its
        // outcome.
        assertEquals(listOf("2,036", drawDay("2024-05-30T03:15:00Z")) + lineA + "No win (1 + 0)" + lineB + "Match 3: \$5" +
            listOf("2,040", drawDay("2024-06-02T03:15:00Z")) + lineA + "Match 6: \$2750000" + lineB + "No win (0 + 0)",
            listText(list))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.error).visibility)
        // The order follows the list. The first draw's line A contributes 4 and its line B
        // contributes 10, 21 and 26. The second draw's line A then contributes all six of its
        // balls.
        assertEquals(listOf("4", "10", "21", "26", "4", "6", "16", "28", "36", "37"), checkedBalls(list))
        waitUntil { loadedPages(screen) == listOf(adPage("s1")) }
    }

    @Test
    fun unknownTicketShowsTheErrorCardAndQuickCheckOpensBallSelection() {
        // A lottery the server does not know leads to the error card instead of a result list.
        val main = scan("lottery=999&line=1,2,3")
        val screen = main.currentScreen().requireView()
        AppHost.show("Ticket scanner error", main)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.error).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.recycler).visibility)

        // Quick Check leaves the error card for manual ball selection.
        screen.findViewById<View>(R.id.quickCheck).performClick()
        waitUntil { main.currentScreen() is BallSelectionFragment }
    }
}
